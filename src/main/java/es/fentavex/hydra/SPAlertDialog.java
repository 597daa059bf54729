/*
 * Shows a two-button alert dialog that hands the user's choice to native code: Yes calls sendCrash
 * and No calls deleteCrash. Call init with a Context and set the title and message before run
 * executes, because run reads all three fields.
 */
package es.fentavex.hydra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SPAlertDialog implements Runnable {

	private String 	_title;
	private String 	_message;
	private Context _context;

	public SPAlertDialog() {}

	/**
	 * Must be called before run, since run builds the dialog from this context.
	 */
	public void init(Context context)
	{
		_context = context;
	}

	public void run() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_context);
		alertBuilder.setTitle(_title);
		alertBuilder.setMessage(_message);
		alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendCrash();
				}
		});
		alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteCrash();
				}
		});
		AlertDialog alert = alertBuilder.create();
		// Touches outside the dialog do not dismiss it.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void setMessage(String message) {
		_message = message;
	}

	/**
	 * Both methods are implemented in native code and are called only from the dialog's buttons.
	 */
	private native void deleteCrash();
	private native void sendCrash();
}

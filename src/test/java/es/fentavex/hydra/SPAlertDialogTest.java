/*
 * Shows SPAlertDialog on the UI thread twice and clicks the positive button, then the negative
 * one. It checks that the title and message set before it runs reach the dialog. The engine must
 * record sendCrash and then deleteCrash, in that order.
 */
package es.fentavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import es.fentavex.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SPAlertDialogTest {

    /**
     * Calls init before run, then takes the newest dialog from the shadow and checks the title and
     * message that were set on it.
     */
    private AlertDialog show(Activity activity) throws Exception {
        SPAlertDialog crash = new SPAlertDialog();
        crash.init(activity);
        crash.setTitle("Shichiro crashed");
        crash.setMessage("Send the report?");
        activity.runOnUiThread(crash);
        Engine.await(() -> true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Shichiro crashed", shadowOf(dialog).getTitle());
        assertEquals("Send the report?", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void yesSendsTheCrashAndNoDeletesIt() throws Exception {
        Activity activity = Engine.start().get();
        show(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        show(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Engine.await(() -> true);
        assertEquals(Arrays.asList("sendCrash", "deleteCrash"), Engine.calls);
    }
}

/*
 * Stand-in for the Facebook Android SDK 3's WebDialog requests dialog: a real dialog showing the
 * message with Send and Cancel. Send keeps the request in FacebookAccount and completes with its
 * id ("request"); Cancel completes with FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookAccount;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    /**
     * Builds a plain local view with the message and two buttons, where the SDK's WebDialog loads
     * the dialog page from Facebook's server.
     */
    WebDialog(Context context, final Bundle params, final OnCompleteListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(params.getString("message", ""));
        Button send = new Button(context);
        send.setText("Send");
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        layout.addView(message);
        layout.addView(send);
        layout.addView(cancel);
        setContentView(layout);

        send.setOnClickListener(v -> {
            Bundle values = new Bundle();
            values.putString("request", FacebookAccount.sendAppRequest(params));
            setOnCancelListener(null);
            dismiss();
            listener.onComplete(values, null);
        });
        cancel.setOnClickListener(v -> cancel());
        setOnCancelListener(d -> listener.onComplete(null, new FacebookOperationCanceledException(null)));
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * The session argument is ignored here, while the SDK's builder uses it to authorize the
         * dialog.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}

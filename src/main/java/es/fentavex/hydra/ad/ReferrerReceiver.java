package es.fentavex.hydra.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the install referrer broadcast by the store where AdHelper.init reads it.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("referrer", 0).edit()
                .putString("referrer", intent.getStringExtra("referrer")).commit();
    }
}

/*
 * Hands the activity to the hydra bridges when it is created, and passes later platform callbacks
 * to the bridges that hook each stage. The two static setContext calls run before any controller's
 * onCreate or init, so the context they keep is already set when those start. Start and resume
 * call super first and then the bridges; pause, stop and destroy tell the bridges first and call
 * super last.
 */
package es.fentavex.Shichiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import es.fentavex.hydra.BackupAttrController;
import es.fentavex.hydra.FacebookController;
import es.fentavex.hydra.FileSystem;
import es.fentavex.hydra.GooglePlayServicesController;
import es.fentavex.hydra.InfoController;
import es.fentavex.hydra.NativeUtils;
import es.fentavex.hydra.ad.AdHelper;
import es.fentavex.hydra.contacts.AndroidContacts;
import es.fentavex.hydra.iap.AndroidIAP;

/**
 * The app's main activity: sets the bridges going and forwards its lifecycle to them.
 */
public class ShichiroActivity extends Activity {

    /**
     * ShichiroActivityTest reads the first log entry under this tag, so this tag and the start-up
     * message must change together.
     */
    private static final String TAG = "Shichiro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileSystem.setContext(this);
        NativeUtils.setContext(this);
        InfoController.instance.onCreate(this, savedInstanceState);
        BackupAttrController.instance.onCreate(this, savedInstanceState);
        FacebookController.instance.onCreate(this, savedInstanceState);
        GooglePlayServicesController.onCreate(this, savedInstanceState);
        AdHelper.instance.init(this);
        AndroidIAP.instance.init(this);
        AndroidContacts.instance.init(this);
        // The test checks that this message ends with its last three names; keep that ending if
        // the list changes.
        Log.i(TAG, "Set going: FileSystem, NativeUtils, InfoController, BackupAttrController, FacebookController,"
                + " GooglePlayServicesController, AdHelper, AndroidIAP, AndroidContacts");
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdHelper.instance.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookController.instance.onResume();
        AdHelper.instance.onResume();
    }

    @Override
    protected void onPause() {
        FacebookController.instance.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        AdHelper.instance.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        FacebookController.instance.onDestroy();
        AdHelper.instance.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FacebookController.instance.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request-code filtering happens here: each of the three bridges is handed every
        // result, in this order.
        FacebookController.instance.onActivityResult(requestCode, resultCode, data);
        GooglePlayServicesController.onActivityResult(requestCode, resultCode, data);
        AndroidIAP.instance.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Stand-in for the Facebook Android SDK 3's Session (sign-in service, not rebuilt). Opening with
 * login UI and asking for new permissions start a sign-in screen for result from the activity;
 * the result the app forwards finishes it: RESULT_OK opens the session with the asked permissions
 * and a new token (OPENED_TOKEN_UPDATED when it was open); anything else closes a session that is
 * not open yet as CLOSED_LOGIN_FAILED and leaves an open one as it is, reporting the cancel with
 * its current state. Each state change calls the status callbacks.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private String accessToken;
    private List<String> asked;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
        // The application id stays null here. The SDK reads it from the app's manifest metadata.
        this(context, null);
    }

    private Session(Context context, String applicationId) {
        this.applicationId = applicationId;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * This always makes the new session active and returns it, even without login UI, and opens it
     * for publish. The SDK opens for read, and with no cached token and no login UI it answers
     * null and sets nothing.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (allowLoginUI) {
            session.openForPublish(new OpenRequest(activity).setCallback(callback));
        }
        return session;
    }

    public void openForPublish(OpenRequest request) {
        if (request.callback != null) {
            callbacks.add(request.callback);
        }
        setState(SessionState.OPENING, null);
        authorize(request.activity, request.permissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // Nothing checks that the session is open. The SDK throws when new permissions are
        // requested for a session that is not open.
        authorize(request.activity, request.permissions);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        authorize(request.activity, request.permissions);
    }

    private void authorize(Activity activity, List<String> permissions) {
        asked = permissions;
        activity.startActivityForResult(new Intent("com.facebook.LOGIN").putExtra("client_id", applicationId)
                .putStringArrayListExtra("scope", new ArrayList<String>(permissions)), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || asked == null) {
            return false;
        }
        List<String> granted = asked;
        asked = null;
        if (resultCode == Activity.RESULT_OK) {
            for (String p : granted) {
                if (!permissions.contains(p)) {
                    permissions.add(p);
                }
            }
            accessToken = UUID.randomUUID().toString().replace("-", "");
            setState(state.isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
        } else {
            // A declined request for new permissions keeps an open session as it is.
            setState(state.isOpened() ? state : SessionState.CLOSED_LOGIN_FAILED,
                    new FacebookOperationCanceledException("User canceled log in."));
        }
        return true;
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    public void close() {
        if (!state.isClosed()) {
            setState(SessionState.CLOSED, null);
        }
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        close();
    }

    public SessionState getState() { return state; }
    public boolean isOpened() { return state.isOpened(); }
    public boolean isClosed() { return state.isClosed(); }
    public List<String> getPermissions() { return new ArrayList<String>(permissions); }
    public String getAccessToken() { return accessToken; }

    public static class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(context, applicationId);
        }
    }

    public static class OpenRequest {
        final Activity activity;
        StatusCallback callback;
        List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }
    }
}

/*
 * Exercises FacebookController against the Facebook SDK with the account values held in
 * FacebookAccount. Before each test the active session and the controller's cached user are
 * cleared and the activity is started anew, so every test begins signed out. A sign-in is answered
 * by feeding a result code to the activity's onActivityResult, after which Engine.await runs the
 * main-thread callbacks; each test then compares the native calls Engine recorded, in order.
 */
package es.fentavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.facebook.FacebookAccount;
import com.facebook.Session;

import es.fentavex.Engine;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookControllerTest {
    private final FacebookController fb = FacebookController.instance;
    private Activity activity;

    @Before
    public void startAsANewProcess() throws Exception {
        Session.setActiveSession(null);
        // currentGraphUser is reached by reflection and set to null, so a user read by an earlier
        // test can't show up in this one.
        Field user = FacebookController.class.getDeclaredField("currentGraphUser");
        user.setAccessible(true);
        user.set(fb, null);
        // Set before start so the profile read after login yields this id and name, as
        // sessionInformationAndQueriesNeedALogin expects.
        FacebookAccount.userId = "1001";
        FacebookAccount.userName = "Ana";
        activity = Engine.start().get();
    }

    /** The user answers the sign-in screen; the activity forwards the result. */
    private void signIn(int resultCode) throws Exception {
        // Taking the next started activity checks that the controller opened the SDK's sign-in
        // screen.
        assertEquals("com.facebook.LOGIN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(activity).callOnActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, resultCode, null);
        Engine.await(() -> true);
    }

    private void login(String... permissions) throws Exception {
        fb.login("app1", permissions, 1, 2);
        signIn(Activity.RESULT_OK);
        // Cleared so a test that logs in through here sees only the calls that follow.
        Engine.calls.clear();
    }

    @Test
    public void loginOpensForPublishCancelsAndReopens() throws Exception {
        fb.login("app1", new String[] {"email", "publish_actions"}, 1, 2);
        signIn(Activity.RESULT_OK);
        // On login the grants come before the completion; the trailing space is the empty message
        // of a successful login.
        assertEquals(Arrays.asList("onPermissionGranted email", "onPermissionGranted publish_actions", "onCompletionLogin "), Engine.calls);

        Engine.calls.clear();
        fb.login("app1", null, 1, 2);
        signIn(Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList("onCompletionLogin CANCELLED"), Engine.calls);

        Engine.calls.clear();
        fb.login("app1", null, 1, 2);
        signIn(Activity.RESULT_OK);
        assertEquals(Arrays.asList("onCompletionLogin "), Engine.calls);

        // The token expires before /me answers: the login still ends, as a failure.
        Engine.calls.clear();
        fb.login("app1", null, 1, 2);
        shadowOf(activity).callOnActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, null);
        Session.getActiveSession().close();
        Engine.await(() -> true);
        assertEquals(Arrays.asList("onCompletionLogin login failed"), Engine.calls);
    }

    @Test
    public void closeLogsOutOnce() throws Exception {
        login();
        fb.close(1, 2);
        // The second close finds nothing open and says so instead of logging out again.
        fb.close(1, 2);
        assertEquals(Arrays.asList("onCompletionLogout ok", "onCompletionLogout session not closed"), Engine.calls);
        assertNull(Session.getActiveSession().getAccessToken());
    }

    @Test
    public void newPermissionsAreGrantedOnlyOnAnOpenSession() throws Exception {
        // With no open session the request starts no sign-in screen.
        fb.requestNewReadPermissions(new String[] {"user_likes"});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        login("email");
        fb.requestNewPublishPermissions(new String[] {"publish_actions"});
        signIn(Activity.RESULT_OK);
        // For a later permission request the completion comes first and the grants after, the
        // reverse of a fresh login.
        assertEquals(Arrays.asList("onCompletionLogin ", "onPermissionGranted email", "onPermissionGranted publish_actions"), Engine.calls);
        assertTrue(fb.isPermissionGranted("publish_actions"));
        assertFalse(fb.isPermissionGranted("user_likes"));

        Engine.calls.clear();
        fb.requestNewReadPermissions(new String[] {"user_likes"});
        // Cancelling the extra permission reports a cancelled login but leaves the session open
        // with its earlier grants.
        signIn(Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList("onCompletionLogin CANCELLED"), Engine.calls);
        assertTrue(Session.getActiveSession().isOpened());
        assertTrue(fb.isPermissionGranted("email"));
        assertFalse(fb.isPermissionGranted("user_likes"));
    }

    @Test
    public void wallPostsAndAppRequestsReachTheAccount() throws Exception {
        login();
        // Parameters are key, value pairs in one array; the odd-length array below is rejected
        // synchronously with IllegalArgumentException.
        fb.sendNewWallPublish(new String[] {"message", "Level 3!"}, 1, 2, 3);
        Engine.awaitCall("onSendNewWallPublish");
        assertEquals("Level 3!", FacebookAccount.posts.get(FacebookAccount.posts.size() - 1).getString("message"));
        try {
            fb.sendNewWallPublish(new String[] {"message"}, 1, 2, 3);
            throw new AssertionError("odd params accepted");
        } catch (IllegalArgumentException expected) {
        }

        // Made directly on the account so the list request has an entry to return.
        String id = FacebookAccount.sendAppRequest(new android.os.Bundle());
        Engine.calls.clear();
        // An empty array asks for the list of app requests; a "/" plus an id, below, deletes that
        // request.
        fb.sendMessagesRequest(new String[0], 1, 2, 3);
        Engine.awaitCall("onMessagesRequested");
        assertTrue(Engine.calls.get(0).startsWith("onMessagesRequested false {\"data\":["));
        assertTrue(Engine.calls.get(0).contains("{\"id\":\"" + id + "\""));

        Engine.calls.clear();
        fb.sendMessagesRequest(new String[] {"/" + id}, 1, 2, 3);
        fb.sendMessagesRequest(new String[] {"/" + id}, 1, 2, 3);
        // The same id is deleted twice: the first answer succeeds, and the second comes back
        // flagged as an error.
        Engine.await(() -> Engine.calls.size() == 2);
        assertEquals("onMessagesRequested false {\"success\":true}", Engine.calls.get(0));
        assertTrue(Engine.calls.get(1).startsWith("onMessagesRequested true Unsupported DELETE"));
    }

    /**
     * Clicks a child of the dialog's content by index; in these tests 1 sends the request and 2
     * cancels it.
     */
    private void answerDialog(int button) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(button).performClick();
        Engine.await(() -> true);
    }

    @Test
    public void theRequestsDialogSendsOrCancels() throws Exception {
        login();
        fb.sendNewMessage(new String[] {"message", "Join me", "to", "2"}, 1, 2, 3);
        answerDialog(1);
        String id = FacebookAccount.appRequests.get(FacebookAccount.appRequests.size() - 1).getString("id");
        fb.sendNewMessage(new String[] {"message", "Join me"}, 1, 2, 3);
        answerDialog(2);
        // The first field is the error, empty when the request is sent, so the sent entry has two
        // spaces before the new request's id.
        assertEquals(Arrays.asList("onSendNewMessage  " + id, "onSendNewMessage canceled "), Engine.calls);
    }

    @Test
    public void sessionInformationAndQueriesNeedALogin() throws Exception {
        assertFalse(fb.getSessionInformation(1, 2));
        assertFalse(fb.performCustomFQLQuery("SELECT uid FROM user"));
        // Added before login so the friend query answers with Bo.
        FacebookAccount.addFriend("Bo", "2", true);
        login();
        assertTrue(fb.getSessionInformation(1, 2));
        assertTrue(fb.performCustomFQLQuery("SELECT uid FROM user"));
        Engine.awaitCall("onRequestFriendList");
        // Session information reports name, id and token, then the friend list tagged with the
        // caller pair 1 2.
        assertEquals(Arrays.asList("setUserName Ana", "setUserId 1001", "setAccessToken " + Session.getActiveSession().getAccessToken(),
                "onRequestFriendList {\"data\":[{\"name\":\"Bo\",\"uid\":\"2\",\"is_app_user\":true}]} 1 2"), Engine.calls);
        assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(l -> l.msg.contains("q=SELECT uid FROM user")));

        // A logout before the friend list answers leaves the answer with its own caller.
        assertTrue(fb.getSessionInformation(3, 4));
        fb.close(5, 6);
        Engine.await(() -> Engine.calls.get(Engine.calls.size() - 1).startsWith("onRequestFriendList"));
        // The late answer still carries the pair 3 4 given with its request, not the 5 6 of the
        // logout, and its result is empty.
        assertEquals("onRequestFriendList  3 4", Engine.calls.get(Engine.calls.size() - 1));
    }
}

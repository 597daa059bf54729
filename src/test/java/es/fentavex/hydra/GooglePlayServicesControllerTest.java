/*
 * Drives GooglePlayServicesController's static calls through a Robolectric activity, with a fake
 * Play Services package installed and two achievements defined before the engine starts. It checks
 * the int each call returns and the ordered callback strings collected in Engine.calls. Login
 * stores the chosen account name in a SharedPreferences file and loads achievements, copying each
 * icon to a PNG under the cache directory. A later login that skips the picker reuses the stored
 * name. Tests cover calls made before and after login, logout, achievement and score updates,
 * launching the Play screens and store page, and activity results that pick an account, report
 * errors or forget the user.
 */
package es.fentavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;

import es.fentavex.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesControllerTest {
    /**
     * Passed unchanged as the last argument to each controller call in these tests.
     */
    private static final long PTR = 5;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<?> controller;
    private Uri icon;

    @Before
    public void start() throws Exception {
        // Installing a package named com.google.android.gms makes Play Services look present; one
        // test deletes it to reach the unavailable path.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // A real 4x4 PNG is written so the achievement icon URI points at image data the
        // controller can copy into its cache.
        File png = new File(app.getFilesDir(), "icons/a1");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        icon = Uri.fromFile(png);
        // a1 is a standard achievement with 1 step and a2 an incremental one with 10, which become
        // the last number of each addAchievement callback.
        Games.Achievements.define("a1", "First", "Win once", Achievement.TYPE_STANDARD, 1, icon);
        Games.Achievements.define("a2", "Miner", "Dig 10", Achievement.TYPE_INCREMENTAL, 10, icon);
        controller = Engine.start();
    }

    private void addAccount(String name) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
    }

    /**
     * Reads the account name kept under GOOGLE_GAMES_USER in the "<package>.googleplay"
     * preferences; null means it was never written, "" that it was cleared.
     */
    private String stored() {
        return app.getSharedPreferences(app.getPackageName() + ".googleplay", 0).getString("GOOGLE_GAMES_USER", null);
    }

    /**
     * Signs in with a known account, waits for the achievements callback, then clears the log so
     * each test sees only the calls that follow.
     */
    private void login() throws Exception {
        addAccount("ana@example.com");
        assertEquals(0, GooglePlayServicesController.login(true, PTR));
        Engine.awaitCall("onAchievementsLoaded");
        Engine.calls.clear();
    }

    @Test
    public void loginSignsInLoadsAchievementsAndKeepsTheAccount() throws Exception {
        addAccount("ana@example.com");
        assertEquals(0, GooglePlayServicesController.login(true, PTR));
        // A second login call right after the first one started returns -1.
        assertEquals(-1, GooglePlayServicesController.login(true, PTR));
        Engine.awaitCall("onAchievementsLoaded");
        // The expected icon path is the cache directory, then the icon URI path without its
        // leading slash, then ".png"; a URI path "/x/icons/a1" becomes "<cache>x/icons/a1.png".
        String iconPath = FileSystem.cacheDirectory() + icon.getPath().substring(1) + ".png";
        // setUserData carries the name before "@", the Person id, a fixed empty-token marker and
        // the language; each addAchievement carries id, name, description, cached icon path,
        // current steps 0 and total steps.
        assertEquals(Arrays.asList("setUserData ana " + new com.google.android.gms.plus.model.people.Person("ana@example.com").getId()
                + " <empty-token> en", "onLoginFinished ", "addAchievement a1 First Win once " + iconPath + " 0 1",
                "addAchievement a2 Miner Dig 10 " + iconPath + " 0 10", "onAchievementsLoaded "), Engine.calls);
        assertEquals("ana@example.com", stored());
        Engine.await(() -> new File(iconPath).isFile());
        // Overwriting the cached icon before reloading shows that an icon already in the cache is
        // left as it is.
        Files.write(new File(iconPath).toPath(), "cached".getBytes());
        Engine.calls.clear();
        assertEquals(0, GooglePlayServicesController.loadAchievements(PTR));
        Engine.awaitCall("onAchievementsLoaded");
        Engine.await(() -> true);
        assertEquals("cached", new String(Files.readAllBytes(new File(iconPath).toPath())));

        // Destroying and restarting the activity, then logging in without the picker, shows that
        // the stored account is reused; the second recorded call is the successful
        // onLoginFinished.
        controller.pause().stop().destroy();
        controller = Engine.start();
        GooglePlayServicesController.login(false, PTR);
        Engine.awaitCall("onLoginFinished");
        assertEquals("onLoginFinished ", Engine.calls.get(1));
    }

    @Test
    public void loginFailsWithoutAStoredAccountPlayServicesOrAKnownAccount() throws Exception {
        // With no stored account, a login that skips the picker still returns 0 and reports the
        // missing account through the callback.
        assertEquals(0, GooglePlayServicesController.login(false, PTR));
        // A stored name that AccountManager does not know makes the connection fail, and the
        // stored value is reset to the empty string.
        app.getSharedPreferences(app.getPackageName() + ".googleplay", 0).edit().putString("GOOGLE_GAMES_USER", "gone@example.com").commit();
        GooglePlayServicesController.login(false, PTR);
        Engine.awaitCall("onLoginFinished Connection");
        assertEquals("", stored());
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        // With the Play Services package removed, login returns 3 and isGooglePlayAvailable
        // returns 1.
        assertEquals(3, GooglePlayServicesController.login(true, PTR));
        assertEquals(1, GooglePlayServicesController.isGooglePlayAvailable(PTR));
        assertEquals(Arrays.asList("onLoginFinished There is not a stored user account", "onLoginFinished Connection failed [5]",
                "onLoginFinished Google Play Services are not avaiable on this device"), Engine.calls);
    }

    @Test
    public void logoutOnlyWhenConnected() throws Exception {
        // Logout before any login returns 3; after a login it returns 0 and sends
        // onLogoutFinished, and loading achievements then returns 1.
        assertEquals(3, GooglePlayServicesController.logout(PTR));
        login();
        assertEquals(0, GooglePlayServicesController.logout(PTR));
        assertEquals(Arrays.asList("onLogoutFinished "), Engine.calls);
        assertEquals(1, GooglePlayServicesController.loadAchievements(PTR));
    }

    @Test
    public void achievementsAndScoresChangeOnlyWhenConnectedAndValid() throws Exception {
        // Before login, achievement and score updates both return 1.
        assertEquals(1, GooglePlayServicesController.achievementIncrement("a1", -1, PTR));
        assertEquals(1, GooglePlayServicesController.updateScore(10, PTR));
        login();
        // For a1 a step of -1 is accepted; a2 accepts 4 but rejects 0 and -2 with 3, and the
        // reload shows a1 at 1 of 1 and a2 at 4 of 10.
        assertEquals(0, GooglePlayServicesController.achievementIncrement("a1", -1, PTR));
        assertEquals(0, GooglePlayServicesController.achievementIncrement("a2", 4, PTR));
        assertEquals(3, GooglePlayServicesController.achievementIncrement("a2", 0, PTR));
        assertEquals(3, GooglePlayServicesController.achievementIncrement("a2", -2, PTR));
        assertEquals(0, GooglePlayServicesController.loadAchievements(PTR));
        Engine.awaitCall("onAchievementsLoaded");
        assertTrue(Engine.calls.get(0).endsWith(" 1 1"));
        assertTrue(Engine.calls.get(1).endsWith(" 4 10"));

        // Scores 100 and then 50 are both accepted and 0 is rejected with 3, while the leaderboard
        // fake keeps 100 as the best score.
        assertEquals(0, GooglePlayServicesController.updateScore(100, PTR));
        assertEquals(0, GooglePlayServicesController.updateScore(50, PTR));
        assertEquals(3, GooglePlayServicesController.updateScore(0, PTR));
        assertEquals(Long.valueOf(100), Games.Leaderboards.bestScores.get("CgkImYq2mLEWEAIQNQ"));
    }

    @Test
    public void screensAndTheStorePageStartFromTheActivity() throws Exception {
        Activity activity = (Activity) controller.get();
        // Opening the achievements screen before login returns 1.
        assertEquals(1, GooglePlayServicesController.launchAchievementsActivity(PTR));
        login();
        assertEquals(0, GooglePlayServicesController.launchAchievementsActivity(PTR));
        // peek leaves the started intent queued, so the following get reads the request code, 3,
        // from the same entry.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(0, GooglePlayServicesController.launchLeaderboardsActivity(PTR));
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The update page opens the market URL with startActivity, not for a result, so it is read
        // with getNextStartedActivity.
        assertEquals(0, GooglePlayServicesController.launchGooglePlayUpdateActivity(PTR));
        assertEquals("market://details?id=com.google.android.gms", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(0, GooglePlayServicesController.isGooglePlayAvailable(PTR));
    }

    @Test
    public void activityResultsPickAuthenticateAndForget() throws Exception {
        Activity activity = (Activity) controller.get();
        // An interactive login with no account on the device starts an activity for result with
        // request code 2.
        GooglePlayServicesController.login(true, PTR);
        Engine.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A cancelled result for request 2 reports an authentication error, and a cancelled one
        // for request 1 reports that the user cancelled.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        addAccount("bo@example.com");
        // An OK result for request 1 carrying a known account name finishes login and stores that
        // name.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bo@example.com"));
        Engine.awaitCall("onLoginFinished ");
        assertEquals(Arrays.asList("onLoginFinished Authentication error[0]", "onLoginFinished User canceled"), Engine.calls.subList(0, 2));
        assertEquals("bo@example.com", stored());

        Engine.calls.clear();
        // Result code 10001 on request 3 logs out and clears the stored name.
        shadowOf(activity).callOnActivityResult(3, 10001, null);
        assertEquals(Arrays.asList("onLogoutFinished "), Engine.calls);
        assertEquals("", stored());
        // An OK result for request 2 finishes login again.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null);
        Engine.awaitCall("onLoginFinished ");
        // clearStoredUser returns 0 and leaves the stored value empty.
        assertEquals(0, GooglePlayServicesController.clearStoredUser(PTR));
        assertEquals("", stored());
    }
}

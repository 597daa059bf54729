package es.fentavex.hydra;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GooglePlayServicesController {

    // Google play Error status
    private final static int STATUS_SUCCESS      = 0;
    private final static int STATUS_ERROR_AUTH   = 1;
    private final static int STATUS_ERROR_IO     = 2;
    private final static int STATUS_ERROR_UNKNOWN= 3;
    /**
     * STATUS_LOGGING is returned only by login, when a connection is already in progress.
     */
    private final static int STATUS_LOGGING      = -1;

    private final static String LEADERBOARD_ID  = "CgkImYq2mLEWEAIQNQ";
    private final static String PATH_SEPARATOR  = "/"; 
    private final static String NO_ERROR        = "";

    private final static String TAG             = "GooglePlayServicesController";

    private static final int LOGIN_REQUEST          = 1;
    private static final int AUTH_REQUEST           = 2;
    private static final int ACHIEVEMENT_REQUEST    = 3;

    /**
     * This value matches the -1 that callers of achievementIncrement pass to unlock.
     */
    private static final int ACHIEVEMENT_COMPLETED  = -1;

    private static String[] ACCOUNT_TYPES = {"com.google"};

    private static Person mUser                             = null;
    private static String mAccountName                      = "";
    private static String mAccessToken                      = "";
    private static boolean mConnectionSuccess               = false;
    private static Activity mActivity                       = null;
    private static ConnectionDelegate mConnectionDelegate   = null;
    private static ImageDelegate mImageDelegate             = null;
    private static long mBridgePtr                          = 0;
    private static boolean mStoredAccount                   = false;

    private static final String ACCOUNT_STORE_KEY = "GOOGLE_GAMES_USER";
    private static SharedPreferences.Editor editor;

    // Used to open Google Play on the Google Play Services update page
    private final static String GOOGLE_PLAY_URI = "market://details?id=com.google.android.gms";

    private static void init(long bridgePtr)
    {
        // A bridge pointer is accepted once and kept until clear() resets it to 0, after which any
        // pointer is accepted. The assert only runs when assertions are enabled, so otherwise a
        // different pointer silently replaces the old one.
        assert(mBridgePtr == 0 || mBridgePtr == bridgePtr);
        mBridgePtr = bridgePtr;
    }
    
    /**
     * Clears the stored parameters
     */
    private static void clear() {
        // Zeroing the pointer here lets the next public call bind a new native instance. The
        // account name and mStoredAccount are left untouched, so a remembered account survives
        // disconnects and suspensions.
        mBridgePtr = 0;
        mUser = null;
        // Nothing else in this class assigns mAccessToken, so injectUserData sends whatever value
        // is left here.
        mAccessToken = "<empty-token>";
        mConnectionSuccess = false;
    }

    /**
     *  Loads from persistance the last authenticated user account
     */
    private static void loadStoredUser()
    {
        // The preference file name is the package name plus ".googleplay", e.g. "com.example.game"
        // gives "com.example.game.googleplay". clearStoredUser, onActivityResult and onConnected
        // must use the same name.
        String wrapperKey = NativeUtils.getPackageName() + ".googleplay";
        SharedPreferences prefs = NativeUtils.getSharedPreferences(wrapperKey, Context.MODE_PRIVATE);
        mAccountName = prefs.getString(ACCOUNT_STORE_KEY, "");
        // mStoredAccount tells onConnected whether the account still needs to be persisted.
        mStoredAccount = !mAccountName.isEmpty();
    }

    /**
     * Clears the account name persisted by the GooglePlayServicesController
     * @param bridgePtr Pointer to the CPP instance to set the callback result info.
     * @return {@link STATUS_SUCCESS}
     */
    public static int clearStoredUser(long bridgePtr) {
        Log.v(TAG, "Clearing stored user.");
        init(bridgePtr);

        String wrapperKey = NativeUtils.getPackageName() + ".googleplay";
        SharedPreferences prefs = NativeUtils.getSharedPreferences(wrapperKey, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // An empty string is stored rather than removing the key, and loadStoredUser treats empty
        // as no stored account.
        editor.putString(ACCOUNT_STORE_KEY, "");
        editor.commit();

        mStoredAccount = false;
        mAccountName = "";

        return STATUS_SUCCESS;
    }

    /**
     * Receives a flag indicating if this method has been called automatically or if the user
     * has pressed the "Google" button.
     * If the login wasn't requested by the user and there is no stored user, the connection
     * will fail.
     *
     * @param firstLogin Indicates if the current user is loggin by his decision or just launching
     *                   the login process.
     * @param bridgePtr Pointer to the CPP instance to set the callback result info.
     * @return {@link STATUS_LOGGING} if a connection is already in progress.
     *         {@link STATUS_ERROR_UNKNOWN} if Google Play Services are not available in the current device.
     *         {@link STATUS_SUCCESS} otherwise
     */
    public static int login(boolean firstLogin, long bridgePtr) {
        Log.v(TAG, "Logging in..." + (firstLogin ? "[First Login]" : "[Not first]"));
        init(bridgePtr);

        loadStoredUser();

        int result = STATUS_SUCCESS;
        // The availability code is computed first but only checked after the in-progress test, so
        // a running connection returns STATUS_LOGGING even on a device without the services.
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);

        // mConnectionDelegate is created in onCreate, so onCreate must run before login or any
        // other public call.
        if (mConnectionDelegate.isConnecting()) {
            result = STATUS_LOGGING;
        }
        else if (code == ConnectionResult.SUCCESS) {

            // A stored account always wins over firstLogin. With no stored account, only a
            // user-initiated login connects; an automatic one fails through onLoginFinished yet
            // still returns STATUS_SUCCESS.
            if (!mAccountName.isEmpty()) {
                mConnectionDelegate.doConnect(mAccountName);
            }
            else if (firstLogin) {
                mConnectionDelegate.doConnect("");
            }
            else {
                onLoginFinished("There is not a stored user account", mBridgePtr);
            }
        }
        else {
            result = STATUS_ERROR_UNKNOWN;
            onLoginFinished("Google Play Services are not avaiable on this device", mBridgePtr);
        }

        return result;
    }

    public static int logout(long bridgePtr) {
        Log.v(TAG, "Logging out...");
        init(bridgePtr);

        // This returns STATUS_ERROR_UNKNOWN when there is no connected client.
        return mConnectionDelegate.doDisconnect();
    }

    /**
     * Asynchronously loads the current user achievements progress
     * @param bridgePtr Pointer to the CPP instance to set the callback result info.
     * @return {@link STATUS_SUCCESS} if {@link GooglePlayServicesController} is connected so the
     *         request will be send.
     *         {@link STATUS_ERROR_AUTH} if the {@link GooglePlayServicesController} is not
     *         logged in and the request can't be send.
     */
    public static int loadAchievements(long bridgePtr) {
        Log.v(TAG, "Loading achievements.");
        init(bridgePtr);

        return mConnectionDelegate.loadAchievements();
    }

    /**
     * Increments or unlocks the achievement associated to the id passed as parameter.
     * An amount of -1 unlocks the achievement.
     * @param achievementId Id of the achievement to be incremented/unloecked
     * @param amount Magnitue to increment the achievement
     * @param bridgePtr Pointer to the CPP instance to set the callback result info.
     * @return {@link STATUS_SUCCESS} if {@link GooglePlayServicesController} is connected so the
     *         request will be send.
     *         {@link STATUS_ERROR_AUTH} if the {@link GooglePlayServicesController} is not
     *         logged in and the request can't be send.
     *         {@link STATUS_ERROR_UNKNOWN} if the amount is not valid.
     */
    public static int achievementIncrement(String achievementId, int amount, long bridgePtr) {
        // The log shows "<unlock>" for every amount of 0 or below, including amounts that
        // doDelegate rejects.
        Log.v(TAG, "Sending achievement process [" + achievementId + " + " + (amount > 0? amount : "<unlock>") + "]");
        init(bridgePtr);

        return mConnectionDelegate.doAchievementIncrement(achievementId, amount);
    }

    /**
     * Submits a user score into the currently selected leaderboard
     * @param score User score to be sent to Google Games
     * @param bridgePtr Pointer to the CPP instance to set the callback result info.
     * @return {@link STATUS_SUCCESS} if {@link GooglePlayServicesController} is connected so the
     *         request will be send.
     *         {@link STATUS_ERROR_AUTH} if the {@link GooglePlayServicesController} is not
     *         logged in and the request can't be send.
     */
    public static int updateScore(long score, long bridgePtr) {
        Log.v(TAG, "Sending score process [" + score + "]");
        init(bridgePtr);

        return mConnectionDelegate.doUpdateScore(score);
    }

    /**
     * Launches the achievements activity in the Google Services
     * @param bridgePtr Pointer instance to the current bridge
     * @return {@link STATUS_SUCCESS} if {@link GooglePlayServicesController} is connected so the
     *         request will be send.
     *         {@link STATUS_ERROR_AUTH} if the {@link GooglePlayServicesController} is not
     *         logged in and the request can't be send.
     */
    public static int launchAchievementsActivity(long bridgePtr) {
        Log.v(TAG, "Launching achievements activity.");
        init(bridgePtr);

        return mConnectionDelegate.doLaunchAchievementActivity();
    }

    /**
     * Launches the leaderboards activity in the Google Services
     * @param bridgePtr Pointer instance to the current bridge
     * @return {@link STATUS_SUCCESS} if {@link GooglePlayServicesController} is connected so the
     *         request will be send.
     *         {@link STATUS_ERROR_AUTH} if the {@link GooglePlayServicesController} is not
     *         logged in and the request can't be send.
     */
    public static int launchLeaderboardsActivity(long bridgePtr) {
        Log.v(TAG, "Launching leaderboards activity.");
        init(bridgePtr);

        return mConnectionDelegate.doLaunchLeaderboardsActivity();
    }

    public static int launchGooglePlayUpdateActivity(long bridgePtr) {
        Log.v(TAG, "Launching Google Play update activity.");
        init(bridgePtr);
        
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_URI));
        // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        
        mActivity.startActivity(goToMarket);
        
        return STATUS_SUCCESS;
    }
    
    /**
     * Checks if the Google play services is installed and up to date on the current device.
     * @param bridgePtr Pointer to the current bridge instance to manage success/failures callbacks.
     * @return {@link ConnectionResult#SUCCESS}: Google Play Services are available.
     *         {@link ConnectionResult#SERVICE_MISSING}: Google Play Services are not available in the current device.
     *         {@link ConnectionResult#SERVICE_UPDATING}: Google Play Services are being updated on the current device.
     *         {@link ConnectionResult#SERVICE_VERSION_UPDATE_REQUIRED}: The installed version of Google Play services is out
     *         of date.
     *         {@link ConnectionResult#SERVICE_DISABLED}: The installed version of Google Play services has been
     *         disabled on this device.
     *         {@link ConnectionResult#SERVICE_INVALID}: The version of the Google Play services installed on this
     *         device is not authentic.
     *
     */
    public static int isGooglePlayAvailable(long bridgePtr) {
        init(bridgePtr);
        
        // This returns a raw ConnectionResult code, not one of the STATUS_ constants.
        int responseCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        Log.v(TAG, "Checking Google Play Services availability. Code "+responseCode);

        return responseCode;
    }
    
    /**
     * When the Activity Lifecycle calls the onCreate event, the Google controller
     * needs to be initialized.
     * @param activity
     * @param savedInstanceState 
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState)
    {
        mActivity = activity;

        // Fresh delegates are created each time, and clear() then drops the bridge pointer, so the
        // first call after onCreate may bind any native instance.
        mConnectionDelegate = new ConnectionDelegate();
        mImageDelegate      = new ImageDelegate(activity);

        // Clean up the cached parameters
        clear();
    }

    public static void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Get the data from Google Games
        switch (requestCode) {

            case LOGIN_REQUEST:
                 if (responseCode == Activity.RESULT_OK) {
                     // The chosen account name is used for connecting at once but is only
                     // persisted later, in onConnected.
                     mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                     mConnectionDelegate.doConnect(mAccountName);
                 }
                 /**
                  * The user canceled the sign in process at the first step
                  */
                 else {
                     onLoginFinished("User canceled", mBridgePtr);
                 }
                 break;

            case AUTH_REQUEST:
                if (responseCode == Activity.RESULT_OK) {
                    // mAccountName may still be empty here, in which case the reconnect does not
                    // pin an account.
                    mConnectionDelegate.doConnect(mAccountName);
                }
                else {
                    Log.e(TAG, "Auth request failed ["+ responseCode +"]");
                    onLoginFinished("Authentication error["+ responseCode +"]", mBridgePtr);
                }
                break;

            case ACHIEVEMENT_REQUEST:
                // Reconnect required: forget the stored account and disconnect
                if (responseCode == 10001) {
                    String wrapperKey = NativeUtils.getPackageName() + ".googleplay";
                    SharedPreferences prefs = NativeUtils.getSharedPreferences(wrapperKey, Context.MODE_PRIVATE);
                    editor = prefs.edit();
                    editor.putString(ACCOUNT_STORE_KEY, "");
                    editor.commit();

                    mStoredAccount = false;
                    mAccountName = "";

                    mConnectionDelegate.doDisconnect();
                }
                 break;
            default:
                break;
        }
    }

    /**
     * Injects information about the current user into the native side of the application.
     */
    private static void injectUserData() {        
        // Requires mUser to be non-null; the only caller, onConnected, checks this first.
        setUserData(mUser.getDisplayName(),
                    mUser.getId(),
                    mAccessToken,
                    mUser.getLanguage(),
                    mBridgePtr);
    }

    // ############## NATIVE CALLS ############### //

    // Native side function to add a new achievement
    native private static void   addAchievement(String achieveID,
            String title,
            String description,
            String iconPath,
            int cursteps,
            int maxsteps,
            long bridgePtr);
    native private static void   setUserData(String username, String userID, String token, String language, long bridgePtr);
    native private static void   onAchievementsLoaded(String error, long bridgePtr);
    native private static void   onLoginFinished(String error, long bridgePtr);
    native private static void   onLogoutFinished(String error, long bridgePtr);

    // ############################################ //
    // ############## IMAGE DELEGATE ############## //
    // ############################################ //

    /**
     * Loads images through the Google ImageManager and stores them as PNG files in the
     * application cache directory.
     */
    protected static class ImageDelegate implements ImageManager.OnImageLoadedListener {

        private ImageManager            mImageManager;
        private final static String     FORMAT_PNG = ".png";

        public ImageDelegate(Activity activity) {
            mImageManager = ImageManager.create(activity);
        }

        /**
         * Checks the URI and in case it hasn't been downloaded, one image will be fetched from Google Play
         * by using the ImageManager.
         * @param uri Source path of the image that is wanted to be retrieved from Google Play services
         */
        public void checkURI(Uri uri) {
            
            String path = getImagePath(uri);
            
            // Only fetch images that are not cached yet
            if(!new File(path).exists()) {
                mImageManager.loadImage(this, uri);
            }
        }

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable,
                boolean isRequestedDrawable) {
            
            // Only the requested bitmap is saved. A placeholder or non-bitmap drawable is not
            // written, so a later checkURI fetches it again.
            if (isRequestedDrawable && drawable instanceof BitmapDrawable) {
                
                BitmapDrawable bitmapDrawable   = (BitmapDrawable) drawable;
                Bitmap         image            = bitmapDrawable.getBitmap();
                String         imagePath        = getImagePath(uri);
                String         directoryPath    = getImageDirectory(uri);

                FileOutputStream fos = null;

                // FileOutputStream does not create parent directories, so the directory must exist
                // before the stream is opened.
                new File(directoryPath).mkdirs();

                try {
                    fos = new FileOutputStream(imagePath);
                    // PNG is lossless, so the quality value 90 has no effect.
                    image.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    
                    Log.d(TAG, "Image loaded in " + imagePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e(TAG, "Requested drawable in " + uri.toString() + " couldn't be loaded");
            }
        }

        /**
         * Generates the cached image path for the given URI.
         * @param uri URI object in the Google Play domain
         * @return The path of the PNG file inside the cache directory
         */
        public String getImagePath(Uri uri) {
            String path = uri.getPath();

            // The leading separator is removed so the URI path joins the cache directory without
            // doubling it. If cacheDirectory() is "C/" and the path is "/a/b", the result is
            // "C/a/b.png".
            if(path.startsWith(PATH_SEPARATOR))
                path = path.substring(1);

            return FileSystem.cacheDirectory() + path + FORMAT_PNG;
        }

        /**
         * Extracts the path of the directory where the cached image is stored
         * @param uri
         * @return
         */
        public String getImageDirectory(Uri uri) {
            String path = getImagePath(uri);
            // Everything before the last separator is kept, e.g. "C/a/b.png" gives "C/a".
            int lastPathSeparatorIndex = path.lastIndexOf(PATH_SEPARATOR);
            return path.substring(0, lastPathSeparatorIndex);
        }
    }

    // ############################################## //
    // ############## CONNECTION DELEGATE ############## //
    // ############################################## //

    protected static class ConnectionDelegate implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, PlusClient.OnAccessRevokedListener
    {

        private GoogleApiClient mApiClient;

        public ConnectionDelegate() {
        }

        public boolean isConnecting() {
            // This is null-safe because no client exists before the first doConnect.
            return mApiClient != null && mApiClient.isConnecting();
        }

        @Override
        public void onAccessRevoked(ConnectionResult status) {
            Log.d(TAG, "Access Revoked [" + status.getErrorCode() + "]");
            // A revocation is reported through the login callback; there is no separate native
            // entry point for it.
            onLoginFinished("Access Revoked [" + status.getErrorCode() + "]", mBridgePtr);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            if (result.hasResolution()) {
                try {
                    // The resolution result comes back as AUTH_REQUEST, and onActivityResult then
                    // reconnects with mAccountName. If the intent cannot be sent, the same client
                    // simply tries to connect again.
                    result.startResolutionForResult(mActivity, AUTH_REQUEST);
                } catch (IntentSender.SendIntentException e) {
                    mApiClient.connect();
                }
            } else {
                Log.d(TAG, "Connection failed: " + result);
                // Only for this error code is the persisted account erased before the failure is
                // reported, so a later automatic login does not retry it.
                if (result.getErrorCode() == ConnectionResult.INVALID_ACCOUNT) {
                    clearStoredUser(mBridgePtr);
                }
                onLoginFinished("Connection failed ["+ result.getErrorCode() +"]", mBridgePtr);
            }
        }

        @Override
        public void onConnected(Bundle connectionHint) {

            Log.d(TAG, "GPlus connection success");

            mUser = Plus.PeopleApi.getCurrentPerson(mApiClient);
            mAccountName = Games.getCurrentAccountName(mApiClient);

            if (mUser == null) {
                Log.e(TAG, "Error retrieving current user data");
                onLoginFinished("Error retrieving current user data", mBridgePtr);
            }
            else {
                Log.v(TAG, "User data retrieved from GPlus: " + mUser.toString());
                // User data is pushed to native before achievements are requested and before
                // onLoginFinished, so the native side has the user when the success callback
                // arrives.
                injectUserData();

                loadAchievements();

                // The account is written only when it did not come from storage. After a first
                // login it becomes the account that later automatic logins reuse.
                if (!mStoredAccount) {
                    String wrapperKey = NativeUtils.getPackageName() + ".googleplay";
                    SharedPreferences prefs = NativeUtils.getSharedPreferences(wrapperKey, Context.MODE_PRIVATE);
                    editor = prefs.edit();
                    editor.putString(ACCOUNT_STORE_KEY, mAccountName);
                    editor.commit();
                    mStoredAccount = true;
                }

                onLoginFinished(NO_ERROR, mBridgePtr);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            mUser = null;
            mConnectionSuccess = false;
            // The bridge pointer is dropped while mApiClient is kept, so callbacks after a
            // reconnect carry pointer 0 until a public call sets it again.
            clear();
        }

        public int doDisconnect() {
            int status = STATUS_ERROR_UNKNOWN;

            // When not connected, this returns STATUS_ERROR_UNKNOWN and onLogoutFinished is never
            // called.
            if (mApiClient != null && mApiClient.isConnected()) {
                mApiClient.disconnect();
                mApiClient = null;
                // The logout callback must run before clear(), because clear() sets mBridgePtr to
                // 0 and the native side would then receive a zero pointer.
                onLogoutFinished(NO_ERROR, mBridgePtr);
                clear();
                status = STATUS_SUCCESS;
                Log.v(TAG, "Disconected from Google Plus");
            }

            return status;
        }

        private void doConnect(String account) {

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this)
                    .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES);

            if (account != null && !account.isEmpty()) {
                Log.v(TAG, "Login with stored account: " + account);
                builder.setAccountName(account);
            }

            // Each call builds a new client and replaces mApiClient, disconnecting the one it
            // replaces. An empty or null account sets no account name, so the services decide which
            // account to use.
            if (mApiClient != null) {
                mApiClient.disconnect();
            }
            mApiClient = builder.build();
            mApiClient.connect();

            // This flag is set as soon as connect() is started, before any success or failure is
            // known.
            mConnectionSuccess = true;
        }

        /**
         * Asynchronously loads the current Achievements over the {@link GooglePlayServicesController}
         * @return {@link STATUS_SUCCESS} if {@link GooglePlayServicesController} is connected so the
         *         request will be send.
         *         {@link STATUS_ERROR_AUTH} if the {@link GooglePlayServicesController} is not
         *         logged in and the request can't be send.
         */
        protected int loadAchievements() {
            int status = STATUS_ERROR_AUTH;

            if (mApiClient != null && mApiClient.isConnected()) {
                // The second argument forces a reload from the server. STATUS_SUCCESS below only
                // means the request was sent; the outcome arrives later through
                // onAchievementsLoaded.
                PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(mApiClient, true);

                result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result) {
                        if(!result.getStatus().isSuccess()) {
                            onAchievementsLoaded("Achievements couldn't be loaded", mBridgePtr);
                        }
                        else {

                            AchievementBuffer buffer = result.getAchievements();

                            int achievementCount = buffer.getCount();
                            
                            Log.d(TAG, "### LOADING " + achievementCount + " ACHIEVEMENTS ###");

                            for (Achievement a : buffer) {
                                
                                int curSteps        = 0;
                                // Standard achievements are reported as 0/1 when locked and 1/1
                                // when unlocked. For an incremental one with 3 of 10 steps, the
                                // result is 3/10 and 30.0%.
                                int totalSteps      = 1;
                                float percentage    = 0;
                                
                                if (a.getType() == Achievement.TYPE_INCREMENTAL) {
                                    curSteps    = a.getCurrentSteps();
                                    totalSteps  = a.getTotalSteps();
                                    percentage  = ((float)curSteps / (float)totalSteps) * 100;
                                }
                                else if (a.getType() == Achievement.TYPE_STANDARD) {
                                    if (a.getState() == Achievement.STATE_UNLOCKED) {
                                        curSteps    = totalSteps;
                                        percentage  = 100;
                                    }
                                } else {
                                    Log.e(TAG, "Unknown achievement type " + a.getType() + " for " + a.getName());
                                    // Unknown types are skipped without reaching native; only the
                                    // log records them.
                                    continue;
                                }
                                
                                Log.d(TAG, "#  " + a.getName() + " [" + a.getAchievementId() + "]: "+curSteps+"/"+totalSteps+" ; " + percentage + "%");

                                // The unlocked icon is cached by the image delegate; its cached path is passed
                                mImageDelegate.checkURI(a.getUnlockedImageUri());
                                addAchievement(a.getAchievementId(),
                                        a.getName(),
                                        a.getDescription(),
                                        mImageDelegate.getImagePath(a.getUnlockedImageUri()),
                                        curSteps,
                                        totalSteps,
                                        mBridgePtr);
                            }
                            
                            Log.d(TAG, "### ### ### ### ### ### ###");
                            
                            // The buffer is closed after every addAchievement call, and
                            // onAchievementsLoaded comes last, so native sees the full list before
                            // the completion callback.
                            buffer.close();
                            onAchievementsLoaded(NO_ERROR, mBridgePtr);
                        }
                    }
                });

                status = STATUS_SUCCESS;
            }

            return status;
        }

        /**
         * Increments the achievement retrieved by <b>achievementId</b> up to <b>amount</b> steps.
         * The amount parameter shall be a value greater than zero. To unlock a
         * {@link Achievement#TYPE_STANDARD} achievement, -1 shall be set as the amount value.
         * @param achievementId Id of the achievement to be incremented
         * @param amount Steps to set on the achievement, or -1 to unlock it
         * @return {@link STATUS_SUCCESS} if {@link GooglePlayServicesController} is connected so the
         *         request will be send.
         *         {@link STATUS_ERROR_AUTH} if the {@link GooglePlayServicesController} is not
         *         logged in and the request can't be send.
         *         {@link STATUS_ERROR_UNKNOWN} if the amount is not valid.
         */
        protected int doAchievementIncrement(String achievementId, int amount) {
            int status = STATUS_SUCCESS;

            // The connection is checked before the amount, so a disconnected client returns
            // STATUS_ERROR_AUTH even for an invalid amount.
            if (mApiClient != null && mApiClient.isConnected()) {

                if (amount == ACHIEVEMENT_COMPLETED) {
                    Games.Achievements.unlock(mApiClient, achievementId);
                }
                else if (amount > 0) {
                    // setSteps sets the step count to amount rather than adding amount to it. An
                    // amount of 0, or any negative value other than -1, is rejected.
                    Games.Achievements.setSteps(mApiClient, achievementId, amount);
                }
                else {
                    status = STATUS_ERROR_UNKNOWN;
                }
            }
            else {
                status = STATUS_ERROR_AUTH;
            }

            return status;
        }

        /**
         * Submits a new score for the current user to the leaderboard
         * @param score Score that will be pushed up to Google Play Services
         * @return {@link STATUS_SUCCESS} if {@link GooglePlayServicesController} is connected so the
         *         request will be send.
         *         {@link STATUS_ERROR_AUTH} if the {@link GooglePlayServicesController} is not
         *         logged in and the request can't be send.
         *         {@link STATUS_ERROR_UNKNOWN} if the score is not greater than zero.
         */
        protected int doUpdateScore(long score) {
            int status = STATUS_SUCCESS;

            if (mApiClient != null && mApiClient.isConnected()) {

                // Zero and negative scores are rejected. Every accepted score goes to the single
                // LEADERBOARD_ID, and the submission result is not observed.
                if (score > 0) {
                    Games.Leaderboards.submitScore(mApiClient, LEADERBOARD_ID, score);
                }
                else {
                    status = STATUS_ERROR_UNKNOWN;
                }

            } else {
                status = STATUS_ERROR_AUTH;
            }

            return status;
        }

        /**
         * Launches the native Google Services achievements activity
         * @return {@link STATUS_SUCCESS} if {@link GooglePlayServicesController} is connected so the
         *         request will be send.
         *         {@link STATUS_ERROR_AUTH} if the {@link GooglePlayServicesController} is not
         *         logged in and the request can't be send.
         */
        protected int doLaunchAchievementActivity() {
            int status = STATUS_SUCCESS;

            if (mApiClient != null && mApiClient.isConnected()) {
                mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mApiClient), ACHIEVEMENT_REQUEST);
            } else {
                status = STATUS_ERROR_AUTH;
            }

            return status;
        }

        /**
         * Launches the native Google Services leaderboard activity
         * @return {@link STATUS_SUCCESS} if {@link GooglePlayServicesController} is connected so the
         *         request will be send.
         *         {@link STATUS_ERROR_AUTH} if the {@link GooglePlayServicesController} is not
         *         logged in and the request can't be send.
         */
        protected int doLaunchLeaderboardsActivity() {
            int status = STATUS_SUCCESS;

            if (mApiClient != null && mApiClient.isConnected()) {
                // The leaderboard screen is started with ACHIEVEMENT_REQUEST as well, so the
                // reconnect handling in onActivityResult also applies when returning from it.
                mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mApiClient,
                                                                                         LEADERBOARD_ID),
                                                 ACHIEVEMENT_REQUEST);
            } else {
                status = STATUS_ERROR_AUTH;
            }

            return status;
        }
    }
}

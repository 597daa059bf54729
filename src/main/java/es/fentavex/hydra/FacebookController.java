/*
 * Bridges the Facebook Android SDK to native code. Calls arrive with long values, and results go
 * back through the native methods declared at the end, which receive those same values. onCreate
 * must run first, because it stores the activity and builds the UiLifecycleHelper that the
 * lifecycle methods feed. login and close store their long arguments in shared fields that the
 * session status callback reads later. The request methods instead capture their own arguments in
 * each callback. Graph and FQL requests run asynchronously, and the wall post, app-request and
 * dialog paths are first posted to the UI thread.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public enum FacebookController
{
    instance;
    
    //Request types
    private static final int RESPONSE_GRAPH_USER_CALLBACK = 0;
    private static final int RESPONSE_FRIENDS_LIST        = 1;
    private static final int RESPONSE_CUSTOM_FQL_QUERY    = 2;
    
    private static final String LOG_TAG = "Hydra Facebook Bridge";
    private Activity activity;
    /**
     * Built in onCreate with no status callback of its own. Each lifecycle method below only
     * forwards to it.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * _cppPointer and _loginPetPointer are overwritten by each login, close and
     * getSessionInformation call. The status callback reads the fields when it fires; the friend
     * list answers the pointers of its own call.
     */
    WebDialog _dialog;
    /**
     * Set only when the /me request that follows an OPENED state returns a user.
     * getSessionInformation and performCustomFQLQuery return false while it is null.
     */
    private GraphUser currentGraphUser;
    private volatile long _cppPointer;
    private volatile long _loginPetPointer;

    /**
     * STATUS CALLBACK AFTER CURRENT STATUS CHANGE
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() 
    {
        @Override
        public void call(Session session, SessionState state, Exception exception) 
        {  
        	// A CLOSED state without an exception reports nothing here, since close reports logout
        	// itself. Every other state change goes on to the checks below.
        	if(!( state == SessionState.CLOSED && exception == null))
        	{
	            if (exception != null)
	            {
	            	// Only this exception class with exactly this message counts as a user cancel
	            	// and sends "CANCELLED". Any other exception sends "EXCEPTION UNKNOWN".
	            	if ((exception.getClass() == FacebookOperationCanceledException.class) && (exception.getMessage().equals("User canceled log in."))) 
	            	{
						Log.i( LOG_TAG, "OPERATION CANCELLED" );
						onCompletionLogin( "CANCELLED", _cppPointer, _loginPetPointer );
	            	}
	            	else
	            	{
	            		onCompletionLogin( "EXCEPTION UNKNOWN", _cppPointer, _loginPetPointer );
	            	}
	            }
	            else if (state.isOpened()) 
	            {
	                if (state == SessionState.OPENED) 
	                {
	                	// Success ("") is reported only after the /me request returns a user; a
	                	// null user reports "login failed".
	                	Request.executeMeRequestAsync(session, new Request.GraphUserCallback() 
	                	{
	                		@Override
	                		public void onCompleted(GraphUser user, Response response) 
	                		{
	                			if (user != null) 
	                			{
	                				currentGraphUser = user;
	                				Log.i(LOG_TAG, "LOOOGIN" + String.valueOf(_cppPointer));
	                                onCompletionLogin("", _cppPointer, _loginPetPointer);
	                            }
	                			else
	                			{
	                				onCompletionLogin( "login failed", _cppPointer, _loginPetPointer );
	                			}
	                		}
	                	});
	                } 
	                else if (state == SessionState.OPENED_TOKEN_UPDATED) 
	                {
	                	// A token update reports success at once, without a new /me request, so
	                	// currentGraphUser keeps whatever the last OPENED login set.
	                	onCompletionLogin( "", _cppPointer, _loginPetPointer );
	                }
                	
	                // Runs straight after the branch above, while the /me request may still be
	                // pending. Native code can therefore receive permissions before the login
	                // result. Each permission in the session's list is sent in its own call.
	                for (String p: session.getPermissions())
	                {
	                	onPermissionGranted(_cppPointer, p);
	                }
	            }
        	}
        }
    };

    public Session getActiveSession()
    {
    	return Session.getActiveSession();
    }
    
    /**
     * Must run before the lifecycle, login and request methods, because activity and uiHelper stay
     * null until it does.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) 
    {
    	this.activity = activity;
    	this.uiHelper = new UiLifecycleHelper(activity, null);
    	this.uiHelper.onCreate(savedInstanceState);
    }
	
    public void onResume() 
    {
    	this.uiHelper.onResume();
    }

    public void onPause() 
    {
    	this.uiHelper.onPause();
    }

    public void onDestroy() 
    {
    	this.uiHelper.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) 
    {
    	this.uiHelper.onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	this.uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LOGIN 
     */
    public void login(final String fappId, final String[] permissions, final long cppPointer, final long pPointer) 
    {
    	// Stored first because every outcome below, including the status callback that fires
    	// later, reads these fields rather than the arguments.
    	_cppPointer = cppPointer;
        _loginPetPointer = pPointer;
        
    	// Debugging permissions requested
        if ((permissions != null) && (permissions.length != 0)) 
        {
        	String perm = "";
        	for (String s : permissions)
        	{
        		perm += s + ", ";
			}
        	// Cuts the trailing ", " left by the loop, so {"email", "user_likes"} logs "email,
        	// user_likes". The length check above keeps the substring in range.
        	perm = perm.substring(0, perm.length() - 2);
        	Log.i(LOG_TAG, "Additional permissions requested: " + perm + ". " + String.valueOf(_cppPointer));
        }
        else 
        {
        	Log.i(LOG_TAG, "No additional permissions requested.");
        }
        
        Session session = Session.getActiveSession();
        if (session != null) 
        {
            // An open session is closed and a new one is opened with login UI allowed, so each
            // call to login starts a fresh login.
            if (session.isOpened()) 
            {
                session.close();
                Session.openActiveSession( activity, true, statusCallback );
            } 
            else if (session.isClosed()) 
            {
                Session.openActiveSession( activity, true, statusCallback );
            } 
            else
            {
        		// Any other state builds a new session for fappId and makes it the active one.
        		// fappId and permissions are used only in this branch; the other branches open
        		// without them.
        		Session newSession = new Session.Builder(activity).setApplicationId(fappId).build();
        		Session.setActiveSession(newSession);
        		// Only a freshly created session, with or without a cached token, is opened here.
        		// Any other state reports "login failed" at once.
        		if (newSession.getState().equals(SessionState.CREATED_TOKEN_LOADED) || newSession.getState().equals(SessionState.CREATED))
        		{
	        		Session.OpenRequest openRequest = new Session.OpenRequest( activity ).setCallback( statusCallback );
	        		if (permissions != null)
	        		{
	        			openRequest.setPermissions(Arrays.asList(permissions));
	        		}
	        		// Opens for publishing, so the given permissions are asked for as publish
	        		// permissions. statusCallback receives the result.
	        		newSession.openForPublish(openRequest);
        		} 
        		else
        		{
        			onCompletionLogin( "login failed", _cppPointer, _loginPetPointer );
        		}
            }
        } else 
        {
        	// With no active session, a new one is opened with login UI, as for a closed one.
        	Session.openActiveSession( activity, true, statusCallback );
        }
    }

    /**
     * REQUEST PUBLISH PERMISSIONS
     */
    public void requestNewPublishPermissions( String[] permissions )
    {
        Session session = Session.getActiveSession();

        // Does nothing, and reports nothing, unless a session is open.
        if (session != null && session.isOpened()) 
        {
            Session.NewPermissionsRequest npr = new Session.NewPermissionsRequest(activity, Arrays.asList(permissions));
            session.requestNewPublishPermissions(npr);   
        }
    }

    /**
     * REQUEST READ PERMISSIONS
     */
    public void requestNewReadPermissions( String[] permissions )
    {
        Session session = Session.getActiveSession();

        // Same guard as the publish variant. Only the kind of permission requested differs.
        if (session != null && session.isOpened()) 
        {
        	Log.i(LOG_TAG, "NEW REQUEST 3");
            Session.NewPermissionsRequest npr = new Session.NewPermissionsRequest(activity, Arrays.asList(permissions));
            session.requestNewReadPermissions(npr);    
        }
    }

    /**
     * SEND NEW WALL PUBLISH REQUEST
     */
    public void sendNewWallPublish( String[] params, final long cppPointer, final long pubPointer, final long pPointer )
    {
        Log.i(LOG_TAG, "Facebook send new request");
        
        // Rejects an empty or odd-length array before any request is built. For example,
        // {"message","hi","link"} throws.
        if (params.length == 0 || params.length % 2 != 0)
        {
            throw new IllegalArgumentException("Params length must be even, and contain key/value pairs.");
        }
        
        Bundle bundle = new Bundle();

        // Pairs each even index with the next one: {"message","hi","name","Game"} gives message=hi
        // and name=Game. A repeated key keeps its last value.
        for (int i = 0; i < params.length - 1; i+=2)
        {
            bundle.putString(params[i], params[i+1]);
        }
        
        Session session = Session.getActiveSession();
        
        Request.Callback wallPublishCallback = new Request.Callback() 
        {
    		@Override
    		public void onCompleted(Response response) 
        	{
	            Log.i(LOG_TAG, "Request result: " + response.toString());

	            FacebookRequestError error = response.getError();
	            // Success and failure both call onSendNewWallPublish with the same three values.
	            // Native code learns only that the post finished; the outcome shows only in the
	            // log.
	            if (error == null)
	            {
		            Log.d(LOG_TAG, "Result inner JSON: " + response.toString());
		            onSendNewWallPublish(cppPointer, pubPointer, pPointer);
	            }
	            else
	            {
		            Log.i(LOG_TAG, "Request failed with message: " + error.getErrorMessage() + "\nException: " + error.getException());
		            onSendNewWallPublish(cppPointer, pubPointer, pPointer);
	            }
	        }
        };
        
        // Posts to the logged-in user's feed. The session is the one active when this method runs,
        // not when the request executes.
        final Request request = new Request(session, "/me/feed", bundle, HttpMethod.POST, wallPublishCallback);
        
        // Queued on the UI thread, so this method returns before the request starts.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
            	Request.executeBatchAsync(request);
            }
        });
    }

    /**
     * SEND MESSAGES REQUEST
     */
    public void sendMessagesRequest( String[] params, final long cppPointer, final long pPointer, final long reqPointer)
    {
        Log.i(LOG_TAG, "Facebook send new request");
        
        final Bundle bundle = new Bundle();
        
        Session session = Session.getActiveSession();
        
        Request.Callback messagesCallback = new Request.Callback() 
        {
        	@Override
        	public void onCompleted(Response response) 
        	{
	            Log.i(LOG_TAG, "Request result: " + response.toString());

	            FacebookRequestError error = response.getError();
	            // On success the whole JSON response goes back as text with hasError false. On
	            // failure hasError is true and the SDK's error message is sent instead.
	            if (error == null)
	            {
		            Log.d(LOG_TAG, "Result inner JSON: " + response.toString());
		            String retString = response.getGraphObject().getInnerJSONObject().toString();
		            onMessagesRequested(false, retString, cppPointer, pPointer, reqPointer);
	            }
	            else
	            {
		            Log.i(LOG_TAG, "Request failed with message: " + error.getErrorMessage() + "\nException: " + error.getException());
		            onMessagesRequested(true, error.getErrorMessage(), cppPointer, pPointer, reqPointer);
	            }
	        }
        };
        
        // No params lists the requests, otherwise the given request path is deleted
        String httpRequest;
        HttpMethod req;
        if (params.length == 0)
        {
            httpRequest = "/me/apprequests";
            req = HttpMethod.GET;
        }
        else
        {
            // Only params[0] is read, as the path to delete. Further entries are ignored, and the
            // bundle is empty for both methods.
            httpRequest = params[0];
            req = HttpMethod.DELETE;
        }
        
        final Request request = new Request(session, httpRequest, bundle, req, messagesCallback);
        
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
            	Request.executeBatchAsync(request);
            }
        });
    }
    
    /**
     * SEND NEW MESSAGE
     */
    public void sendNewMessage( String[] params, final long cppPointer, final long pPointer, final long reqPointer)
    {
    	Log.i(LOG_TAG, "Facebook send new request");
    	// Same key/value pairing rule as the wall post.
    	if (params.length == 0 || params.length % 2 != 0) 
    	{
    		throw new IllegalArgumentException( "Params length must be even, and contain key/value pairs." );
    	}
    	
    	final Bundle bundle = new Bundle();
    	
    	for (int i = 0; i < params.length - 1; i += 2) 
    	{
    		bundle.putString( params[i], params[i + 1] );
    	}
    	
    	// Added after the caller's pairs, so it replaces any "frictionless" value the caller
    	// passed.
    	bundle.putString( "frictionless", "1" );		
    	
    	activity.runOnUiThread(new Runnable() 
    	{
    		@Override
    		public void run() 
    		{
    			// Built and shown on the UI thread. The dialog is kept in _dialog, which each call
    			// replaces.
    			_dialog =  new WebDialog.RequestsDialogBuilder(activity,
                        Session.getActiveSession(),
                        bundle)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() 
                {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) 
                    {
                    	// Stays "" unless the dialog returned a "request" value, so each report
                    	// below carries either an id or an empty string.
                    	String requestId = "";
                    	if (values != null && values.containsKey( "request" )) 
                    	{
                    		requestId = values.get("request").toString();
                    	}
                    	
                    	// Success needs no error and a non-empty result, and then the error text
                    	// passed on is "".
                    	if (error == null && !values.isEmpty()) 
                    	{                		
                    		onSendNewMessage("", requestId, cppPointer, pPointer, reqPointer);
                    		
                    	} 
                    	else if (values != null && !values.isEmpty()) 
                    	{
                    		// When results are present alongside an error, only a cancel exception
                    		// is reported, and its message is passed on.
                    		if (error.getClass() == FacebookOperationCanceledException.class ) 
                    		{
                    			Log.i(LOG_TAG, "Request canceled with message: " + error.getMessage());
                    			onSendNewMessage(error.getMessage(), requestId, cppPointer, pPointer, reqPointer);
                    		}
                    	} 
                    	else 
                    	{                		
                    		// An empty result bundle, or a null one that comes with an error, is
                    		// reported as "canceled".
                    		Log.i(LOG_TAG, "Request canceled by user.");
                    		onSendNewMessage("canceled", requestId, cppPointer, pPointer, reqPointer);
                    	}
                    }
                })
                .build();
    			Window dialog_window = _dialog.getWindow();
    			// FLAG_FULLSCREEN on the dialog's own window hides the status bar while the dialog
    			// is shown.
    			dialog_window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
    			_dialog.show();
    		}
    	});
    }
    
    
    /**
     * IS PERMISSION GRANTED
     */
    public boolean isPermissionGranted(String permission)
    {
    	boolean res = false;
        Session session = Session.getActiveSession();
        // False unless a session is open and its permission list contains this exact string.
        if (session != null && session.isOpened())
        {
        	List<String> accessPermissions = session.getPermissions();
        	res = accessPermissions.contains(permission);
        }
		
    	return res;
    }

    /**
     * CLOSE SESSION
     */
    public void close(final long cppPointer, final long pPointer)
    {
    	// Overwrites the values login stored. A status callback from an earlier login that fires
    	// after this point reports with these values.
    	_cppPointer = cppPointer;
        _loginPetPointer = pPointer;
        
        Log.i(LOG_TAG, "Facebook logout request");
        Session session = Session.getActiveSession();
        
        if( !session.isClosed() )
        {
            // Clears the stored token as well. "ok" is reported at once, not through the status
            // callback.
            session.closeAndClearTokenInformation();
            Log.i(LOG_TAG, "Facebook close and clear");
            onCompletionLogout("ok", _cppPointer, _loginPetPointer);
        }
        else
        {
            // A session that is already closed gets this message instead of "ok".
            onCompletionLogout("session not closed", _cppPointer, _loginPetPointer);
        }
        
    }

    /**
     * PERFORM GRAPH REQUEST FOR FRIENDS LIST
     */
    public boolean getSessionInformation( final long cppPointer, final long pPointer ) 
    {
    	boolean success;
    	Log.i(LOG_TAG, "Request basic Facebook info");
        // Returns false with no native call, and leaves the stored values unchanged, until a login
        // has loaded a user.
        if (currentGraphUser == null) 
        {
            success = false;
        }
        else
        {
        	_cppPointer = cppPointer;
            _loginPetPointer = pPointer;
            // These three native calls run synchronously, before the friend query is sent. The
            // token comes from the active session, not from the user object.
            setUserName( currentGraphUser.getName(), _cppPointer );
            setUserId( currentGraphUser.getId(), _cppPointer );
            setAccessToken( getActiveSession().getAccessToken(), _cppPointer );
            
            // Friends list, flagging which friends already use the app
            String fqlQuery = "SELECT name, uid, is_app_user FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
            Bundle params = new Bundle();
            params.putString("q", fqlQuery);
            Session session = Session.getActiveSession();
            Request request = new Request(session, 
                                          "/fql",                         
                                          params,
                                          HttpMethod.GET,
                                          new Request.Callback()
                                          {
		            					       @Override
		            					       public void onCompleted(Response response)
		            					       {
		            					           Log.i(LOG_TAG, "Result: " + response.toString());
		            					           Log.i(LOG_TAG, " Pointer: " + Long.toString(pPointer));
		            					           String retString = "";
		            					           // A missing graph object or JSON body sends an empty
		            					           // string, so every completion calls
		            					           // onRequestFriendList, whether it failed or not.
		            					           GraphObject go = response.getGraphObject();
		            					           if (go != null)
		            					           {
			            					           JSONObject jo = go.getInnerJSONObject();
			            					           if (jo != null)
			            					           {
			            					        	   retString = jo.toString();
			            					           }
		            					           }
		            					           onRequestFriendList(retString, cppPointer, pPointer);
		            					       }
		            					 });
            // Sent from the calling thread, unlike the wall post and app-request paths, which post
            // to the UI thread first.
            Request.executeBatchAsync(request);
            // true means only that the query was sent. Its result arrives later through
            // onRequestFriendList.
            success = true;
        }
        
        return success;
    }
                                              
    /**
     * PERFORM CUSTOM FQL QUERY
     */
    public boolean performCustomFQLQuery(String fqlQuery)
    {
        boolean success;
        Log.i(LOG_TAG, "Request custom fql query");
        // Same user guard as getSessionInformation. The query goes to /fql as parameter q, and the
        // return value says only whether the request was sent.
        if (currentGraphUser == null) 
        {
            success = false;
        }
        else
        {            
	        Bundle params = new Bundle();
	        params.putString("q", fqlQuery);
	        Session session = Session.getActiveSession();
	        Request request = new Request(session, 
	                                      "/fql",                         
	                                      params,
	                                      HttpMethod.GET,
	                                      new Request.Callback()
	                                      {
	                                          @Override
	                                          public void onCompleted(Response response)
	                                          {
	                                          }
	                                      });
	        Request.executeBatchAsync(request);
	        success = true;
        }
        return success;
    }

    /** 
     * NATIVE CALLS 
     */
    private native void onCompletionLogin(String message, long cppPointer, long pPointer);

    /**
     * Receives "ok" or "session not closed" from close.
     */
    private native void onCompletionLogout(String message, long cppPointer, long pPointer);
    
    private native void onLoginRejected();

    private native void setUserName(String userName, long cppPointer);
    
    private native void setUserId(String userId, long cppPointer);

    private native void setAccessToken(String accessToken, long cppPointer);
    
    private native void onRequestFriendList(String result, long cppPointer, long pPointer);

    /**
     * result holds the JSON response text when hasError is false, and the SDK error message when
     * it is true.
     */
    private native void onMessagesRequested(boolean hasError, String result, long cppPointer, long pPointer, long reqPointer);

    /**
     * errorMessage is "" on success, the cancel exception's message, or "canceled". requestId is
     * "" when the dialog returned none.
     */
    private native void onSendNewMessage( String errorMessage, String requestId, long cppPointer, long pPointer, long reqPointer);

    private native void onSendNewWallPublish(long cppPointer, long pubPointer, long pPointer);

    private native void onRequestCanceled();

    /**
     * Called once for each permission string after each opened state change.
     */
    private native void onPermissionGranted(long cppPointer, String result);
}

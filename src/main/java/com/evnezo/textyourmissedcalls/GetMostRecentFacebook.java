/*
 * Picks the text sent back to a caller from the user's Facebook feed. onCreate reads the extras,
 * builds the Facebook client and async runner in Utility, restores the stored session and
 * registers the auth and logout listeners. With a valid session, requestUserData starts a chain:
 * UserRequestListener.onComplete stores the user's id in Utility.userUID, getNewsFeed uses it to
 * pick a post, and a runnable posted to mHandler adds the signature and forwards the result to
 * TransparentActivity. Without a session it modifies the incoming message and forwards that at
 * once. A later successful login restarts the same chain through FbAPIsAuthListener.
 */
package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the outgoing text with the user's own Facebook post when a session is valid. Otherwise
 * it forwards the incoming message to TransparentActivity and closes. Either way it expects the
 * extras phoneNumber, name, message and id.
 */
public class GetMostRecentFacebook extends Activity
{		 
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    private LoginButton mLoginButton;
    
    
    /**
     * Permissions handed to the login button in onCreate, so a login started from that button asks
     * for all four.
     */
    String[] permissions = { "offline_access", "email", "read_stream", "publish_stream"};
    /**
     * Passed to mLoginButton.init as the request code for the login screen it starts.
     */
    static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
    private Handler mHandler;
    private SessionEvents.AuthListener authListener;
    private SessionEvents.LogoutListener logoutListener;
    
    
    /**
     * Filled from the extras in onCreate and read again when the intent is built, including from
     * the runnable that runs after the feed request.
     */
    String name = "";
	String phoneNumber = "";
	String message = "";
        
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The starting intent must carry extras; getExtras returns null when it has none, and the
        // getString calls below need a bundle.
        Bundle gotBasket = getIntent().getExtras();
        phoneNumber = gotBasket.getString("phoneNumber");
        name = gotBasket.getString("name");
        message = gotBasket.getString("message");
        
        setContentView(R.layout.facebooklayout);
        mHandler = new Handler();

        // A new client and runner are built on every onCreate and stored in Utility's static
        // fields, so the listeners and getNewsFeed all work with this one instance.
        Utility.mFacebook = new Facebook(APP_ID);
        Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);

        mLoginButton = (LoginButton) findViewById(R.id.login);
        
        // The restore has to come before the isSessionValid check below, or a token saved from an
        // earlier login would not count.
        SessionStore.restore(Utility.mFacebook, this);
        // The assignments keep the listener references so onDestroy can remove exactly these two.
        SessionEvents.addAuthListener(authListener = new FbAPIsAuthListener());
        SessionEvents.addLogoutListener(logoutListener = new FbAPIsLogoutListener());
        
        mLoginButton.init(this, AUTHORIZE_ACTIVITY_RESULT_CODE, Utility.mFacebook, permissions);
    
        // The valid branch only starts the request and returns; the reply arrives later on another
        // thread, and this screen stays open until the posted runnable finishes it.
        if(Utility.mFacebook.isSessionValid()) 
        {
            requestUserData();
           
        }
        else
        {
        	try 
            {	
            	// The target is looked up by name; if the lookup fails, the stack trace is
            	// printed, nothing is forwarded and this screen stays open.
            	Class transClass = Class.forName("com.evnezo.textyourmissedcalls.TransparentActivity");

            	//MODIFY THE MESSAGE
            	message = MessageHandler.modifyMessage(GetMostRecentFacebook.this, message, name);
            	
            	
        	    Intent ourIntent = new Intent(GetMostRecentFacebook.this, transClass);
        	    
        	    Bundle basket = new Bundle();
        	    basket.putString("phoneNumber", phoneNumber);
        	    basket.putString("name", name);
        	    basket.putString("message", message);
        	    // The id is passed through unchanged, and is 0 when the starting intent has none.
        	    basket.putLong("id", getIntent().getLongExtra("id", 0));
        	    ourIntent.putExtras(basket);
        	    
        	    // The target is started in a new task.
        	    ourIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
        	    startActivity(ourIntent);
        	    // Closing here leaves only TransparentActivity running.
        	    finish();
            } catch (ClassNotFoundException e) {  e.printStackTrace();}
        	
        	
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The listeners hold this screen and its caller, so they go with it.
        SessionEvents.removeAuthListener(authListener);
        SessionEvents.removeLogoutListener(logoutListener);
    }

    public void requestUserData() 
    {        
       // Asks for name and picture, but onComplete reads only the id from the reply.
       Bundle params = new Bundle();
       params.putString("fields", "name, picture");
       Utility.mAsyncRunner.request("me", params, new UserRequestListener());
    }
    
    
    /**
     * Runs the feed request synchronously on the calling thread, here the runner's background
     * thread that hands over the user's id. It returns the message of the first entry whose id
     * contains the user's id, or the fixed text at the end.
     */
    public String getNewsFeed()
    {
    	
    	Bundle paramsId = new Bundle();
    	paramsId.putString("fields", "id");
    	
    	// Set by UserRequestListener.onComplete just before it calls this method.
    	String userId = Utility.userUID;
    	try 
    	{
		    Bundle params = new Bundle();
		    params.putString("fields", "message");
		    
		    // Blocks until the reply arrives; a failed request is caught by the outer handler and
		    // ends at the fixed text.
		    String newsfeed = Utility.mFacebook.request("me/feed", params, "GET");
		    
		    try 
		    {
				JSONObject jObj = new JSONObject(newsfeed);
				 JSONArray jArray = jObj.getJSONArray("data");
				 
				 Log.i("LOG", ""+jArray.length());
				 for(int i  = 0 ; i< jArray.length() ; i++)
				 {
					 // A bad entry, for example one with an id but no message, is skipped and the
					 // loop moves on to the next entry.
					 try {
						 JSONObject explrObject = jArray.getJSONObject(i);
						 
						 
						String id = explrObject.getString("id");
						// A match is a substring test, not equality: with userId "123", an entry
						// id "123_456" matches.
						if(id.contains(userId))
							return explrObject.getString("message");
						 
					 }
					 catch (JSONException e) 
					 {

					 }
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    
    	}
    	catch (Exception fex)
    	{
    		fex.printStackTrace();
    	}
    	
    	// Reached when no entry matches, the data array is empty, or the reply cannot be fetched
    	// or parsed.
    	return "I will call you back when I get the message";
    }
    
    

    /**
     * Handles the reply to the "me" request on the runner's thread, then does the feed lookup and
     * the forwarding.
     */
    public class UserRequestListener extends BaseRequestListener 
    {

		@Override
        public void onComplete(final String response, final Object state) 
		{

            JSONObject jsonResults = null;

            try 
            {
                jsonResults = new JSONObject(response);
                // A reply without an id throws JSONException; the catch below only prints it, so
                // nothing is forwarded and the screen stays open.
                final String uid = jsonResults.getString("id");

                Utility.userUID = uid;

               // The feed is read here, off the UI thread; the forwarding runs on mHandler's
               // thread, the one that created it in onCreate.
               final String newestFeed = getNewsFeed();
               mHandler.post(new Runnable() 
               {

                    @Override
	                public void run() 
	                {
                    	try 
                        {	
                        	Class transClass = Class.forName("com.evnezo.textyourmissedcalls.TransparentActivity");
                        	
                        	// This local copy starts from the feed text; the field message, the
                        	// incoming text, is not used on this path.
                        	String message = newestFeed;
                        
                        	//RECOVER THE SIGNATURE DATA
                        	SharedPreferences prefs = getSharedPreferences("TextYourMissedCallsPrefs", MODE_PRIVATE);
                            // When the settings were never saved, the signature is on and its
                            // default text is appended directly, with no space, e.g. "Busy"
                            // becomes "Busy-Via TextYourMissedCalls".
                            String signature = prefs.getString("etSignature", "-Via TextYourMissedCalls");
                            boolean signatureEnabled = prefs.getBoolean("cbSignature", true);
                            
                            //ADD THE SIGNATURE IF ENABLED
                            if(signatureEnabled)
                            	message += signature;
                        	
                        		
                        	//MODIFY THE MESSAGE
                        	message = MessageHandler.modifyMessage(GetMostRecentFacebook.this, message, name);
                        	
                        	
                    	    // Built the same way as the intent in onCreate, but carries the feed
                    	    // text with the signature in place of the incoming message.
                    	    Intent ourIntent = new Intent(GetMostRecentFacebook.this, transClass);
                    	    
                    	    Bundle basket = new Bundle();
                    	    basket.putString("phoneNumber", phoneNumber);
                    	    basket.putString("name", name);
                    	    basket.putString("message", message);
                    	    basket.putLong("id", getIntent().getLongExtra("id", 0));
                    	    ourIntent.putExtras(basket);
                    	    
                    	    ourIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                    	    startActivity(ourIntent);
                    	    finish();
                        } catch (ClassNotFoundException e) {  e.printStackTrace();}
                    	
                    }

               });
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
            
        }

    }
  

    
    /**
     * After a login through the button succeeds, this starts the same user-data chain as a session
     * that was already valid in onCreate.
     */
    public class FbAPIsAuthListener implements SessionEvents.AuthListener 
    {

        @Override
        public void onAuthSucceed() 
        {
            requestUserData();
        }

        @Override
        public void onAuthFail(String error) {}

    }
    
 
    /**
     * Both callbacks do nothing; the listener is registered in onCreate and removed in onDestroy.
     */
    public class FbAPIsLogoutListener implements SessionEvents.LogoutListener 
    {

        @Override
        public void onLogoutBegin() {}
        

        @Override
        public void onLogoutFinish() {}

        
    }
}

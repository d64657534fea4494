/*
 * Picks the text sent back to a caller from the user's Twitter timeline. onCreate reads the extras
 * and chooses a path: if an access token is stored in twitterPrefs, loginAuthorisedUser sets it on
 * the client and starts GetFirstTweetTask; if not, the incoming message is modified and forwarded
 * to TransparentActivity at once. The task reads the timeline in doInBackground. Its Long result
 * tells onPostExecute whether to forward the newest tweet plus signature (0) or to stop because
 * the error path has already forwarded the original message (1). The name, phoneNumber and message
 * fields are shared by both threads of the task.
 */
package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Sends the user's latest tweet when an access token is stored. Otherwise it forwards the original
 * message. It expects the extras phoneNumber, name, message and id.
 */
public class GetMostRecentTweet extends Activity 
{
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String TAG = "TextYourMissedCalls";
	/**
	 * Keys in twitterPrefs; only the presence of the token key decides which path onCreate takes.
	 */
	private static final String PREF_ACCESS_TOKEN = "accessToken";
	private static final String PREF_ACCESS_TOKEN_SECRET = "accessTokenSecret";
	private static final String CALLBACK_URL = "textyourmissedcalls-android:///";

	private boolean loggedIn = false;

	private Twitter mTwitter;
	private RequestToken mReqToken;
	private SharedPreferences mPrefs;
	private ArrayList<Type_FacebookMessage> mObjectList = new ArrayList<Type_FacebookMessage>();
	
	String name = "";
	String phoneNumber = "";
	String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		

	    Bundle gotBasket = getIntent().getExtras();
	    phoneNumber = gotBasket.getString("phoneNumber");
	    name = gotBasket.getString("name");
	    message = gotBasket.getString("message");
		
		setContentView(R.layout.twitterlayout);

		// Separate from TextYourMissedCallsPrefs, which holds the signature settings read in
		// onPostExecute.
		mPrefs = getSharedPreferences("twitterPrefs", MODE_PRIVATE);

		mTwitter = new TwitterFactory().getInstance();
		// The consumer pair must be set before the access token set in loginAuthorisedUser, so
		// that timeline calls are signed.
		mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);

		//IF PREFERENCES EXIST THEN LOG THEM IN, ELSE SEND THE ORIGINAL MESSAGE
		if(mPrefs.contains(PREF_ACCESS_TOKEN))
			loginAuthorisedUser();
		else
		{
			try 
	        {	
				Class transClass = Class.forName("com.evnezo.textyourmissedcalls.TransparentActivity");
	    		
				//MODIFY THE MESSAGE
				message = MessageHandler.modifyMessage(GetMostRecentTweet.this, message, name);
	    	    // Same forwarding as the error path and onPostExecute, using the incoming message
	    	    // after modifyMessage.
	    	    Intent ourIntent = new Intent(GetMostRecentTweet.this, transClass);
	    	    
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
	}

 
	private void loginAuthorisedUser() 
	{
		// Both values are read from the same prefs file whose token key onCreate checked.
		String token = mPrefs.getString(PREF_ACCESS_TOKEN, null);
		String secret = mPrefs.getString(PREF_ACCESS_TOKEN_SECRET, null);

		
		AccessToken at = new AccessToken(token, secret);
		mTwitter.setOAuthAccessToken(at);

		// The three nulls fill the varargs; doInBackground never reads its params.
		new GetFirstTweetTask().execute(null,null,null);
	}
	    
	private class GetFirstTweetTask extends AsyncTask<String, Integer, Long> 
	{
		/**
		 * Stays empty when the timeline has no statuses, and onPostExecute then forwards an empty
		 * text.
		 */
		String mostRecent = "";
		
		protected void onPreExecute() 
		{    
            super.onPreExecute();
        } 
		
		@Override
		protected Long doInBackground(String... params) 
		{
           
    		try {
				// Only the first element of the returned list is used; any failure in the call
				// lands in the catch below.
				ResponseList<twitter4j.Status> statuses = mTwitter.getUserTimeline();
				Iterator<twitter4j.Status> stuff = statuses.iterator();
    		
				//GET THE MOST RECENT TWEET
				
				if(stuff.hasNext())
				{
					twitter4j.Status status = stuff.next();
					mostRecent = status.getText();
				}
				}
    		catch (TwitterException e) 
    		{
    			// This branch forwards the given message itself and returns 1, so that
    			// onPostExecute does not forward mostRecent as well.
    			try 
					{	
					// Runs the same forwarding as onCreate, with the original message.
					Class transClass = Class.forName("com.evnezo.textyourmissedcalls.TransparentActivity");
		    		
					//MODIFY THE MESSAGE
		    		message = MessageHandler.modifyMessage(GetMostRecentTweet.this, message, name);
		    	    Intent ourIntent = new Intent(GetMostRecentTweet.this, transClass);
		    	    
		    	    Bundle basket = new Bundle();
		    	    basket.putString("phoneNumber", phoneNumber);
		    	    basket.putString("name", name);
		    	    basket.putString("message", message);
		    	    basket.putLong("id", getIntent().getLongExtra("id", 0));
		    	    ourIntent.putExtras(basket);
		    	    
		    	    ourIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
		    	    startActivity(ourIntent);
		    	    finish();
		        } catch (ClassNotFoundException ex) {  ex.printStackTrace();}
    			return 1L;
    		}
			
			
			// 0 tells onPostExecute to forward mostRecent.
			return 0L;
		}
	       
		protected void onProgressUpdate(Integer... progress) 
		{
			
		}
	       
		/**
		 * Runs on the UI thread and, unless the timeline failed, replaces message with mostRecent.
		 * An empty timeline therefore sends only the signature, if it is enabled.
		 */
		protected void onPostExecute(Long result) 
		{
			// Any non-zero result means the error path already forwarded a message and closed the
			// screen.
			if (result != 0L)
				return;
			try 
	        {	
				Class transClass = Class.forName("com.evnezo.textyourmissedcalls.TransparentActivity");
	    		
		        // Overwrites the shared message field with the tweet; the incoming text is no
		        // longer used after this.
		        message = mostRecent;

		        
		        //RECOVER THE SIGNATURE DATA
            	SharedPreferences prefs = getSharedPreferences("TextYourMissedCallsPrefs", MODE_PRIVATE);
                String signature = prefs.getString("etSignature", "-Via TextYourMissedCalls");
                // Defaults apply when the settings were never saved: with tweet "Busy" and
                // signature on, the text becomes "Busy-Via TextYourMissedCalls".
                boolean signatureEnabled = prefs.getBoolean("cbSignature", true);
                
                //ADD THE SIGNATURE IF ENABLED
                if(signatureEnabled)
                	message += signature;
	        
				//MODIFY THE MESSAGE
	    		message = MessageHandler.modifyMessage(GetMostRecentTweet.this, message, name);
	    	    // The intent carries the tweet with the signature and the same phoneNumber, name
	    	    // and id as the other paths.
	    	    Intent ourIntent = new Intent(GetMostRecentTweet.this, transClass);
	    	    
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
	}
}

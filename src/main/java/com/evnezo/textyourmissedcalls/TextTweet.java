/*
 * Shows a Twitter screen that signs the user in with OAuth, lists their own timeline, lets them
 * pick one tweet as the saved message, and posts new tweets. onCreate builds the views in the
 * signed-out state; if an access token is already stored in the "twitterPrefs" preferences, it
 * restores the token and loads the timeline, and otherwise buttonLogin hands off to
 * TwitterHandler. When a redirect carrying oauth_verifier arrives, authoriseNewUser exchanges it
 * for an access token, stores it and restarts this activity. The redirect can come through
 * onNewIntent, the launch intent's data, or a verifier stored in preferences. Two preference files
 * are shared: "twitterPrefs" holds the token pair, and "TextYourMissedCallsPrefs" holds the chosen
 * message text and its id, which the list adapter reads to highlight the selected row.
 */
package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The activity is its own listener for the "most recent" checkbox and for the back button click.
 */
public class TextTweet extends Activity implements CheckBox.OnCheckedChangeListener, View.OnClickListener	{
	
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	/**
	 * Passed as the callback to getOAuthRequestToken in loginNewUser; an incoming intent URI is
	 * accepted as a sign-in redirect only when it starts with this exact string.
	 */
	private static final String CALLBACK_URL = "textyourmissedcalls-android:///";
	/**
	 * Keys in "twitterPrefs". The presence of PREF_ACCESS_TOKEN alone decides whether onCreate and
	 * buttonLogin treat the user as already authorised.
	 */
	private static final String PREF_ACCESS_TOKEN = "accessToken";
	private static final String PREF_ACCESS_TOKEN_SECRET = "accessTokenSecret";
    private static final String TAG = "TextYourMissedCalls";
    /**
     * mPrefs is the "twitterPrefs" file holding the OAuth token pair; it is kept separate from
     * prefs below.
     */
    private SharedPreferences mPrefs;
    private Twitter mTwitter;
    /**
     * Set only in loginNewUser; authoriseNewUser needs this same request token to exchange the
     * verifier.
     */
    private RequestToken mReqToken;
    private ImageView mLoginButton;
	private ImageView mTweetButton; 
	private ImageView mBackButton;
	
	/**
	 * One list shared by the timeline task, tweetMessage and the row click handler; every adapter
	 * built in this class wraps this same list.
	 */
	private ArrayList<Type_FacebookMessage> mObjectList = new ArrayList<Type_FacebookMessage>();
	CheckBox mostRecentCheckBox;
	/**
	 * Chooses what buttonLogin does. Only enableTweetButton sets it to true, and only the sign-out
	 * branch of buttonLogin sets it back to false.
	 */
	private boolean loggedIn = false;
	WebView twitterSignedOut;
	
	//Preferences
	public static final String prefsName = "TextYourMissedCallsPrefs";
	/**
	 * Holds "twitterMessage", "selectedTwitterMessage" and "twitterMostRecent", which are read and
	 * written throughout this class.
	 */
	SharedPreferences prefs;
	TextView savedTweet;
	TextView savedTweetHeader;
	TextView newsFeedHeader;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
      	setContentView(R.layout.twitterlayout);
      	
      	mPrefs = getSharedPreferences("twitterPrefs", MODE_PRIVATE);
        mTwitter = new TwitterFactory().getInstance();
        // Consumer credentials must be set before any request-token or access-token call on this
        // instance.
        mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        
        mLoginButton = (ImageView) findViewById(R.id.login_button);
        mTweetButton = (ImageView) findViewById(R.id.tweet_button);
        // The tweet button and checkbox start hidden; enableTweetButton reveals them once a token
        // is in place.
        mTweetButton.setVisibility(View.GONE);
        
        mBackButton = (ImageView) findViewById(R.id.ivBack);
		mBackButton.setOnClickListener(this);
		
		mostRecentCheckBox = (CheckBox) findViewById(R.id.cbMostRecent);
		mostRecentCheckBox.setVisibility(View.GONE);
		savedTweet = (TextView) findViewById(R.id.tvSavedTweet);
		twitterSignedOut = (WebView) findViewById(R.id.tvSignedOutText);
		String thisHTML = this.getResources().getString(R.string.twitterpreview);
		// The signed-out preview is an HTML string resource rendered in a WebView with no base
		// URL.
		twitterSignedOut.loadDataWithBaseURL(null, thisHTML, "text/html", "utf-8", null);
		savedTweetHeader = (TextView) findViewById(R.id.tvSavedFeedHeadline);
		newsFeedHeader = (TextView) findViewById(R.id.tvTweetsHeadline);
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		 // The empty default leaves the saved-tweet text blank until a message has been chosen or
		 // posted.
		 String twitterMessage = prefs.getString("twitterMessage", "");
		 savedTweet.setText(twitterMessage);
		// Start in the signed-out layout; loginAuthorisedUser switches to the signed-in layout
		// when a token is stored.
		setToGone();
      	
        // Only the key's presence is checked here; the token is not verified with the service
        // before use.
        if (mPrefs.contains(PREF_ACCESS_TOKEN)) {
            loginAuthorisedUser();
        } 
    }
    
    /**
     * Persists the checkbox as "twitterMostRecent". onResume attaches this listener after calling
     * setChecked, so restoring the saved state does not trigger a write back.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	switch (buttonView.getId()){
    	case R.id.cbMostRecent:
 	  		try{
 	  			SharedPreferences.Editor editor = prefs.edit();
 	  			editor.putBoolean("twitterMostRecent", isChecked);
 	  			editor.commit();
 	  		}catch(Exception e){
 	  			e.printStackTrace();
 	  		}
 			break;
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// A verifier stored under "oauth_verifier" is consumed once. It is removed right after the
    	// exchange, so a later resume does not repeat it; finish() inside authoriseNewUser does
    	// not stop the removal from running.
    	String token = mPrefs.getString("oauth_verifier", null);
        if (token != null) {
            authoriseNewUser(token);

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove("oauth_verifier");
            editor.commit();
        }
        // getIntent() still returns the launching intent, because onNewIntent does not call
        // setIntent; later redirects are handled in dealWithTwitterResponse instead.
        Uri uri = getIntent().getData();
        if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
            String verifier = uri.getQueryParameter("oauth_verifier");
            authoriseNewUser(verifier);
        }
    	prefs.getBoolean("twitterEnabled", false);
    	boolean isTwitterUseCurrent = prefs.getBoolean("twitterMostRecent", false);
    	// Restored before the listener is attached below, for the reason given at
    	// onCheckedChanged.
    	mostRecentCheckBox.setChecked(isTwitterUseCurrent);
    	mostRecentCheckBox.setOnCheckedChangeListener(this);
   	}
    
    /**
     * setToGone and setToVisible are mirror images: one shows the signed-out preview and hides the
     * saved-tweet headers, the other does the reverse.
     */
    void setToGone(){
		savedTweet.setVisibility(View.GONE);
		savedTweetHeader.setVisibility(View.GONE);
		newsFeedHeader.setVisibility(View.GONE);
		twitterSignedOut.setVisibility(View.VISIBLE);
	}
	
	void setToVisible(){
		savedTweet.setVisibility(View.VISIBLE);
		savedTweetHeader.setVisibility(View.VISIBLE);
		newsFeedHeader.setVisibility(View.VISIBLE);
		twitterSignedOut.setVisibility(View.GONE);
	}

    /**
     * When signed out, this reuses a stored token or starts TwitterHandler with isTwitter=true.
     * When signed in, it returns the screen to its signed-out state and drops the stored token.
     */
    public void buttonLogin(View v){
    	if(!loggedIn){
    	if (mPrefs.contains(PREF_ACCESS_TOKEN)) {
            loginAuthorisedUser();
        } else {
    	     Bundle basket;
    	     Intent ourIntent;
    	     Class ourClass;
    	     try {
    	     	basket=new Bundle();
    	     	basket.putBoolean("isTwitter",true);
				// The class is looked up by its full name; if that name does not resolve, the
				// exception is printed and the user stays on this screen.
				ourClass=Class.forName("com.evnezo.textyourmissedcalls.TwitterHandler");
				ourIntent=new Intent(this, ourClass);
				ourIntent.putExtras(basket);
				startActivity(ourIntent);
				// This screen is closed, so leaving TwitterHandler does not return to this
				// signed-out instance.
				finish();
    	     } catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
        }
    	}else{
    		loggedIn = false;
    		// Signing out empties the list, and setToGone below brings back the signed-out screen.
    		((ListView) findViewById(android.R.id.list)).setAdapter(null);
       	  	
            // These lookups return the same views already held in the fields; the sign-in image is
            // restored on the login button.
            mLoginButton = (ImageView) findViewById(R.id.login_button);
            mLoginButton.setImageResource(R.drawable.twitter_signin);
            mTweetButton = (ImageView) findViewById(R.id.tweet_button);
            mTweetButton.setVisibility(View.GONE);
            mostRecentCheckBox = (CheckBox) findViewById(R.id.cbMostRecent);
            mostRecentCheckBox.setVisibility(View.GONE);
            mPrefs = getSharedPreferences("twitterPrefs", MODE_PRIVATE);
    		setToGone();
    		// A fresh Twitter instance drops the access token set on the old one. resetAccessToken
    		// then deletes the stored pair, so the next sign-in goes through TwitterHandler.
    		mTwitter = new TwitterFactory().getInstance();
    	    mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
    	    resetAccessToken();
    	}
    	
    }
    
    public void buttonTweet(View v){
    	// Passing "" rather than null makes the dialog take its else branch, which shows a length
    	// of 0. The value -1 selects the new-tweet title.
    	showAddMessageAlert("",-1);
    }
    
    /**
     * Fetches a request token bound to CALLBACK_URL and shows the authorisation page in a WebView.
     * force_login=true asks the service to prompt for credentials even if a session already
     * exists.
     */
    private void loginNewUser(){
    	 try {
 			mReqToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
 			WebView twitterSite = new WebView(this);
 		    twitterSite.requestFocus(View.FOCUS_DOWN);
 		    // Requests focus on touch down and up so input fields inside the page can receive
 		    // keyboard input. Returning false lets the WebView still handle the touch itself.
 		    twitterSite.setOnTouchListener(new View.OnTouchListener()
 		    {
 		        @Override
 		        public boolean onTouch(View v, MotionEvent event)
 		        {
 		            switch (event.getAction())
 		            {
 		                case MotionEvent.ACTION_DOWN:
 		                case MotionEvent.ACTION_UP:
 		                    if (!v.hasFocus())
 		                    {
 		                        v.requestFocus();
 		                    }
 		                    break;
 		            }
 		            return false;
 		        }
 		    });
 		   twitterSite.loadUrl(mReqToken.getAuthorizationURL() + "&force_login=true");
 		   // Replaces the whole layout, so views held in fields no longer appear on screen until
 		   // the activity is recreated.
 		   setContentView(twitterSite);
 		} catch (TwitterException e1) {
 				Toast.makeText(this,  "Twitter Login error, try again later", Toast.LENGTH_SHORT).show();
 		}
    }
    
    private void loginAuthorisedUser() {
      
    	// Token and secret are read as the pair written by saveAccessToken.
    	String token = mPrefs.getString(PREF_ACCESS_TOKEN, null);
        String secret = mPrefs.getString(PREF_ACCESS_TOKEN_SECRET, null);

        AccessToken at = new AccessToken(token, secret);
        mTwitter.setOAuthAccessToken(at);
        // The signed-in layout is shown first, and the timeline then fills in asynchronously.
        enableTweetButton();
        populateTwitterList();
    }
    
    private void populateTwitterList(){
    	// The task ignores its parameters; the three nulls only satisfy execute's varargs.
    	new GetAllTweetsTask().execute(null, null, null);
    }
    
    @Override
    protected void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	 // A redirect delivered to an already running instance arrives here rather than through
    	 // getIntent().
    	 dealWithTwitterResponse(intent);
    }
    
    private void dealWithTwitterResponse(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            authoriseNewUser(oauthVerifier);
        }
    }

    /**
     * Exchanges the request token and verifier for an access token, stores it, and relaunches this
     * activity. The new instance's onCreate then finds the stored token and loads the timeline. On
     * a TwitterException, a toast is shown and nothing is stored.
     */
    private void authoriseNewUser(String oauthVerifier) {
        try {
            // This needs the mReqToken obtained by loginNewUser in this same instance.
            AccessToken at = mTwitter.getOAuthAccessToken(mReqToken, oauthVerifier);
            mTwitter.setOAuthAccessToken(at);

            // The token must be saved before the relaunch, because the new instance decides
            // whether the user is signed in solely from the stored token.
            saveAccessToken(at);

            Bundle basket;
	   	     Intent ourIntent;
	   	     Class ourClass;
	   	     try {
	   	     	basket=new Bundle();
	   	     	basket.putBoolean("isTwitter",true);
					ourClass=Class.forName("com.evnezo.textyourmissedcalls.TextTweet");
					ourIntent=new Intent(this, ourClass);
					ourIntent.putExtras(basket);
					startActivity(ourIntent);
					finish();
	   	     } catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

        } catch (TwitterException e) {
        	Toast.makeText(this,  this.getResources().getString(R.string.twitterautherror), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The single switch into the signed-in UI. After loggedIn becomes true, the next buttonLogin
     * call signs the user out.
     */
    private void enableTweetButton(){
    	loggedIn = true;
    	mLoginButton.setImageResource(R.drawable.twitter_signout);
    	mTweetButton.setVisibility(View.VISIBLE);
    	mostRecentCheckBox.setVisibility(View.VISIBLE);
    	setToVisible();
    }
    
    /**
     * Reads the user's timeline off the UI thread and appends each tweet to mObjectList;
     * onPostExecute then attaches an adapter on the UI thread. The Long result is always 0 and is
     * not used.
     */
    private class GetAllTweetsTask extends AsyncTask<String,Integer,Long> {
		
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		protected Long doInBackground(String... arg0) {
	        
	       try{
	    	   twitter4j.Status status;
	    	   // With no arguments, getUserTimeline returns the authenticating user's own recent
	    	   // tweets.
	    	   ResponseList<twitter4j.Status> statuses = mTwitter.getUserTimeline(); 
    		   Iterator<twitter4j.Status> iterator = statuses.iterator(); 
    		   while(iterator.hasNext()){
    				status = iterator.next();
    			    // The status id is stored as a decimal string so that it can be compared with
    			    // the "selectedTwitterMessage" string in bindHolder.
    			    mObjectList.add(new Type_FacebookMessage(Long.toString(status.getId()), status.getText()));
    	   		} 
    	   }catch (TwitterException e) {
		   		// On failure the list keeps whatever it already held, and onPostExecute still
		   		// runs.
		   		e.printStackTrace();
	       }
		   return (long) 0;
		}
		
		protected void onProgressUpdate(Integer... progress) {
		}
		
		protected void onPostExecute(Long result) {
			// When the list is empty, no adapter is set and the list view is left unchanged.
			if(mObjectList.size() > 0){
				MyClickableListAdapter adapter = new MyClickableListAdapter(TextTweet.this,R.layout.messagerow,mObjectList); 
				ListView myList = (ListView) findViewById(android.R.id.list);
				myList.setAdapter(adapter);
			}
			return;
		}
	}
    
    /**
     * updateStatus is called off the UI thread; the list, the toast and the saved message are
     * updated back on it.
     */
    private void tweetMessage(String thisMessage){
    	
    	final String tweetMessage = thisMessage;
        final String status = thisMessage;

        new Thread() {
            public void run() {
                try {
                    // Blocking network call on this worker thread; it either completes or throws
                    // TwitterException.
                    mTwitter.updateStatus(status);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                            // The new row goes to the top with the id "newtweet", since the posted
                            // status id is not kept. The same id is saved as
                            // "selectedTwitterMessage" below, so bindHolder highlights this row.
                            mObjectList.add(0, new Type_FacebookMessage("newtweet",tweetMessage));
                            MyClickableListAdapter adapter = new MyClickableListAdapter(TextTweet.this,R.layout.messagerow,mObjectList); 
                            ListView myList = (ListView) findViewById(android.R.id.list);
                            myList.setAdapter(adapter);

                            Toast.makeText(TextTweet.this,  TextTweet.this.getResources().getString(R.string.tweetsuccessful), Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor editor = prefs.edit();
                            // Posting also makes the new tweet the saved message, exactly as
                            // tapping a row would.
                            editor.putString("twitterMessage", tweetMessage);
                            editor.putString("selectedTwitterMessage", "newtweet");
                            editor.commit();
                            savedTweet.setText(tweetMessage);
                        }
                    });
                } catch (TwitterException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(TextTweet.this,  TextTweet.this.getResources().getString(R.string.tweeterror), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    
    private void saveAccessToken(AccessToken at){
      String token = at.getToken();
        String secret = at.getTokenSecret();
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREF_ACCESS_TOKEN, token);
        editor.putString(PREF_ACCESS_TOKEN_SECRET, secret);
        // commit() writes synchronously, so the token is on disk before authoriseNewUser
        // relaunches the activity.
        editor.commit();
    }
    
    private void resetAccessToken() {
    	// Only the token pair is removed; the saved message, the selection and "twitterMostRecent"
    	// in the other file are kept.
    	mPrefs = getSharedPreferences("twitterPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(PREF_ACCESS_TOKEN);
        editor.remove(PREF_ACCESS_TOKEN_SECRET);
        editor.commit();
    }
    
    /**
     * Renders each Type_FacebookMessage as a row: bindHolder fills a row and marks the selected
     * one, and createHolder wires the tap that changes the selection.
     */
    private class MyClickableListAdapter extends SavedFileAdapterView {

		public MyClickableListAdapter(Context context, int viewid, List<Type_FacebookMessage> objects) {
			super(context, viewid, objects);
		}

		protected void bindHolder(SavedFileAdapterView.ViewHolder h) {
			MyViewHolder mvh = (MyViewHolder) h;
			Type_FacebookMessage mo = (Type_FacebookMessage) mvh.data;
			mvh.text.setText(mo.message);
			mvh.text.setTextSize(15);
			// The delete icon is INVISIBLE rather than GONE, so it keeps its space in the row.
			mvh.icon.setVisibility(View.INVISIBLE);
			// The selection is read on every bind, so rebuilding the adapter is enough to move the
			// highlight.
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
			String selectedTwitterMessage = prefs.getString("selectedTwitterMessage", "");
			// Example: after a post, "newtweet" matches the new top row. After a tap, the tapped
			// status id such as "123" matches that fetched row.
			if(mo.id.equals(selectedTwitterMessage)){
				mvh.layout.setBackgroundResource(R.drawable.back);
			}else{
				mvh.layout.setBackgroundResource(R.color.LightYellow);
			}
		}

		protected SavedFileAdapterView.ViewHolder createHolder(View v) {
			TextView text = (TextView) v.findViewById(R.id.listitem_message);
			ImageView icon = (ImageView) v.findViewById(R.id.listitem_delete);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.listitem_view);
			SavedFileAdapterView.ViewHolder mvh = new MyViewHolder(text, icon, layout);
			// A tap saves the row's text and id, updates savedTweet, and rebuilds the adapter so
			// every row is rebound against the new selection.
			v.setOnClickListener(new SavedFileAdapterView.OnClickListener(mvh) {

				public void onClick(View v, SavedFileAdapterView.ViewHolder viewHolder) {
					MyViewHolder mvh = (MyViewHolder) viewHolder;
					Type_FacebookMessage mo = (Type_FacebookMessage) mvh.data;
					prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
				    try{
	  					SharedPreferences.Editor editor = prefs.edit();
	  					editor.putString("twitterMessage", mo.message);
	  					editor.putString("selectedTwitterMessage", mo.id);
	  					editor.commit();
	  					savedTweet.setText(mo.message);
	  					// A new adapter over the same list forces every visible row through
	  					// bindHolder again.
	  					MyClickableListAdapter adapter = new MyClickableListAdapter(TextTweet.this,R.layout.messagerow,mObjectList); 
	  					ListView myList = (ListView) findViewById(android.R.id.list);
	  					myList.setAdapter(adapter);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			return mvh;
		}
	}
    
    /**
     * Holds a row's views; the data field read in bindHolder and onClick comes from the base
     * ViewHolder.
     */
    static class MyViewHolder extends SavedFileAdapterView.ViewHolder {

		TextView text;
		ImageView icon;
		LinearLayout layout;
		public MyViewHolder(TextView t, ImageView i, LinearLayout l) {
			text = t;
			layout = l;
			icon = i;
		}
	}
    
    /**
     * Builds the compose dialog with a live length counter. The signature only affects the count
     * shown, since tweetMessage receives just the typed text.
     */
    private void showAddMessageAlert(String textOfDialog, final int messageID) {
    	
    	SharedPreferences prefsRestored = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The signature comes from the default shared preferences, a third file, with a fallback
		// string when "etSignature" is unset.
		String signature  = prefsRestored.getString("etSignature", "-Via TextYourMissedCalls");
		final int signLength = signature.length();
    	LayoutInflater factory = LayoutInflater.from(this);
   	 
    	final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        final EditText et1 = (EditText) textEntryView.findViewById(R.id.etMessage);
        final TextView et2 = (TextView) textEntryView.findViewById(R.id.tvCharactersRemaining);
        
        if(textOfDialog == null){
        	// The counter reads: length label, 0, characters label, the signature length, then the
        	// with-signature label.
        	et2.setText(getResources().getString(R.string.length) + " 0 " + getResources().getString(R.string.characters) + String.valueOf(signLength) + " " + getResources().getString(R.string.withsignature));
        }else{
        	et1.setText(textOfDialog);
        	et2.setText(getResources().getString(R.string.length) + " " + textOfDialog.length() + " " + getResources().getString(R.string.characters) +  String.valueOf(textOfDialog.length() + signLength) + getResources().getString(R.string.withsignature));
        }
    
        et1.addTextChangedListener(new TextWatcher() {
       	     public void afterTextChanged(Editable s) {     
       	    	// A length of exactly 1 uses the singular "character" string; every other length,
       	    	// including 0, uses the plural.
       	    	if(s.length()!=1){
       	    		 et2.setText(getResources().getString(R.string.length) + " " + s.length() + " " + getResources().getString(R.string.characters) + String.valueOf(signLength+s.length()) + " " + getResources().getString(R.string.withsignature));
       	    	 }else{
       	    		 et2.setText(getResources().getString(R.string.length) + " " + s.length() + " " + getResources().getString(R.string.character) + String.valueOf(signLength+s.length()) + " " + getResources().getString(R.string.withsignature));
       	    	 }
       	    	 // strip line breaks from the entered text
       	    	 for(int countLength=s.length(); countLength>0; countLength--){
       	    		 CharSequence thisAnswer = s.subSequence(countLength-1, countLength);
       	    		 if(thisAnswer.toString().equals("\n")){
       	    			 s.replace(countLength-1, countLength, "");
       	    		 }
       	    	 }
       	     }

       	     public void beforeTextChanged(CharSequence s, int start,
       	         int count, int after) {
       	     }

       	     public void onTextChanged(CharSequence s, int start,
       	         int before, int count) {
       	     }
       	  });
        
        et1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    			
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				// IME actions can arrive without a KeyEvent, so only a real Enter key event
    				// hides the keyboard. Returning false leaves the default handling in place.
    				if(event!=null){
    				if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
    					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    					in.hideSoftInputFromWindow(et1.getApplicationWindowToken(),
    							InputMethodManager.HIDE_NOT_ALWAYS);	
    					}
    				}
    				return false;
    			}
    		});
       
        String title;
        // messageID only chooses the title; -1 means a new tweet.
        if(messageID==-1){
        	title = this.getResources().getString(R.string.newtweet);
        }else{
        	title = this.getResources().getString(R.string.editmessage);
        }
        final AlertDialog alert =  new AlertDialog.Builder(this)
        .setTitle(title)
        .setView(textEntryView)
        .setPositiveButton(this.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            	// These are the same views found above, looked up again from the inflated layout.
            	final EditText et1 = (EditText) textEntryView.findViewById(R.id.etMessage);
            	final TextView et2 = (TextView) textEntryView.findViewById(R.id.tvCharactersRemaining);
            	
            	// Only an empty string is rejected with a toast; any other text is posted.
            	if(!et1.getText().toString().equals("")){
            		tweetMessage(et1.getText().toString());
            	}else{
            		Toast.makeText(TextTweet.this,  getResources().getString(R.string.blankentry), Toast.LENGTH_SHORT).show();
            	}
            	
            }
        })
        .setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	}
        })
        .create();
        alert.show();
      }

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivBack:
			try{
			// The back image closes this screen.
			finish();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		
		}	
	}
    
}

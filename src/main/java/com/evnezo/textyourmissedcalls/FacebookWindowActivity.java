/*
 * Android screen that signs the user in to Facebook, lists their own wall posts or check-ins, lets
 * them pick one as the saved message, and posts new status text. onCreate builds the views,
 * restores the stored session and registers the auth and logout listeners. Once a session is
 * valid, requestUserData fetches the user's name and id, and its listener then calls
 * populateFacebookList. That method reads the feed on a background thread and swaps the list
 * adapter back on the UI thread through mHandler. The feed type, the saved message text, the
 * selected post id and the "most recent" flag all live in the prefsName preferences, which the
 * radio group, list rows and post dialog read and write.
 */
package com.evnezo.textyourmissedcalls;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Handles Facebook posting and editing.
*/
public class FacebookWindowActivity extends ListActivity implements
View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	/**
	 * Passed to the Facebook client in onCreate; onCreate only checks it for null, so any non-null
	 * value goes straight on to login.
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	private LoginButton mLoginButton;
	private TextView mText;
	private ImageView mBackButton;
	private ImageView newPost;
	private WebView facebookSignedOut;
	private Handler mHandler;
	CheckBox mostRecentCheckBox;
	/**
	 * Permissions the login button asks for when it starts authorization.
	 */
	String[] permissions = { "offline_access", "email",
			"read_stream","publish_stream","publish_checkins" };
	ProgressDialog dialog;
	/**
	 * Request code handed to the login button and matched in onActivityResult, so the login result
	 * reaches authorizeCallback.
	 */
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	private TextView savedFeedHeader;
	/**
	 * Rows behind the list: populateFacebookList replaces the whole list, postOnWall puts new
	 * posts at the front, and row clicks rebuild the adapter from it.
	 */
	private ArrayList<Type_FacebookMessage> mObjectList = new ArrayList<Type_FacebookMessage>();
	private TextView loadingFeed;
	private TextView savedFeed;
	SharedPreferences prefs;
	RadioGroup radioFacebookType;
	/**
	 * Holds "Posts" or the other radio button's label; every check in this class treats any value
	 * other than "Posts" as check-ins.
	 */
	String facebookType;
	/**
	 * Both listeners are kept in fields so onDestroy can remove the same instances that onCreate
	 * registered.
	 */
	private SessionEvents.AuthListener authListener;
	private SessionEvents.LogoutListener logoutListener;

	public static final String prefsName = "TextYourMissedCallsPrefs";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//See if facebook app id was given correctly.
		if (APP_ID == null) {
			Util.showAlert(this, "Warning",
					"Facebook Applicaton ID must be " +
					"specified before running this example: see FbAPIs.java");
		} else {
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
			// Empty by default until a message is posted or a row is picked; shown in savedFeed.
			String facebookMessage = prefs.getString("facebookMessage", "");
			facebookType = prefs.getString("facebookType", "Posts");
			setContentView(R.layout.facebooklayout);
			mHandler = new Handler();
			facebookSignedOut = (WebView) findViewById(R.id.tvSignedOutText);
			//Load text about why user should use facebook.
			String str = getResources().getString(R.string.facebookpreview);
			facebookSignedOut.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);

			mText = (TextView) findViewById(R.id.txt);
			savedFeed=(TextView) findViewById(R.id.tvSavedFeed);
			savedFeedHeader=(TextView) findViewById(R.id.tvSavedFeedHeadline);
			newPost=(ImageView) findViewById(R.id.bNewPost);
			// The new-post button and the checkbox stay hidden until UserRequestListener shows
			// them after a successful user lookup.
			newPost.setVisibility(View.GONE);
			mostRecentCheckBox=(CheckBox) findViewById(R.id.cbMostRecent);
			mostRecentCheckBox.setVisibility(View.GONE);
			//Restore the last selected feed type.
			if(facebookType.equals("Posts")){
				RadioButton radioButton=(RadioButton) findViewById(R.id.rbPosts);
				radioButton.setChecked(true);
				newPost.setImageResource(R.drawable.newpost);
			}else{
				RadioButton radioButton=(RadioButton) findViewById(R.id.rbCheckins);
				radioButton.setChecked(true);
				newPost.setImageResource(R.drawable.newcheckin);
			}
			
			loadingFeed = (TextView) findViewById(R.id.tvLoadingFeed);
			newPost.setOnClickListener(this);
			mLoginButton = (LoginButton) findViewById(R.id.login);
			// The client and runner live in Utility's static fields, where requestUserData,
			// getNewsFeed and postOnWall read them.
			Utility.mFacebook = new Facebook(APP_ID);
			Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
			// The stored session is restored before the login button is set up and before the
			// validity check below, so a saved token counts at once.
			SessionStore.restore(Utility.mFacebook, this);
			SessionEvents.addAuthListener(authListener = new FbAPIsAuthListener());
			SessionEvents.addLogoutListener(logoutListener = new FbAPIsLogoutListener());
			mLoginButton.init(this, AUTHORIZE_ACTIVITY_RESULT_CODE,
			Utility.mFacebook, permissions);

			// With a restored valid session the user data loads now; otherwise it waits for
			// FbAPIsAuthListener.onAuthSucceed.
			if (Utility.mFacebook.isSessionValid()) {
				requestUserData();
			}
			//See which type of feeds have been selected.
			radioFacebookType=(RadioGroup) findViewById(R.id.rgFacebookType);
			radioFacebookType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	        {
	            public void onCheckedChanged(RadioGroup group, int checkedId)
	            {
	                // find which radio button is selected
	            	RadioButton radioButton = (RadioButton) findViewById(checkedId);
	            	// The button's label becomes the feed type, so only a button labelled exactly
	            	// "Posts" selects posts; any other label switches to check-ins and the
	            	// check-in icon.
	            	String radioText=radioButton.getText().toString();
	            	facebookType=radioText;
	                prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
	            	SharedPreferences.Editor editor = prefs.edit();
	        		editor.putString("facebookType", facebookType);
	        		if(facebookType.equals("Posts")){
	    				newPost.setImageResource(R.drawable.newpost);
	    			}else{
	    				newPost.setImageResource(R.drawable.newcheckin);
	    			}
	        		editor.commit();
	            	// Refreshing needs a valid session, because getNewsFeed calls the Facebook
	            	// client and filters by the user id.
	            	if (Utility.mFacebook.isSessionValid()) {
	    				populateFacebookList();
	    			}
	            }
	        });
			savedFeed.setText(facebookMessage);
			// The feed controls start hidden; UserRequestListener calls setToVisible once the user
			// is known.
			setToGone();
			mBackButton = (ImageView) findViewById(R.id.ivBack);
			mBackButton.setOnClickListener(this);
			
			
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		//If user is logged in.
		if (Utility.mFacebook != null) {
			if (!Utility.mFacebook.isSessionValid()) {
				mText.setText("You are logged out! ");
			} else {
				// With a valid session the access token is extended if needed, with no listener
				// for the result.
				Utility.mFacebook.extendAccessTokenIfNeeded(this, null);
			}
		}
		//Restore the "most recent" checkbox state.
		boolean facebookMostRecent = prefs.getBoolean("facebookMostRecent",false);
		// On the first resume the listener is not yet attached, so restoring the box does not
		// write the preference; on later resumes it only writes back the same value.
		mostRecentCheckBox.setChecked(facebookMostRecent);
		mostRecentCheckBox.setOnCheckedChangeListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listeners hold this screen, so they go with it.
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
	}
	/**
	 * Rebuilds the adapter from mObjectList so added rows show up; postOnWall calls it after
	 * putting a new post at the front.
	 */
	public void refillList(){
		setListAdapter(new MyClickableListAdapter(this, R.layout.messagerow,
				mObjectList));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case AUTHORIZE_ACTIVITY_RESULT_CODE: {
			// Hands the login activity's result to the Facebook client so it can finish the login
			// started by mLoginButton.
			Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
			break;
		}
		default: {
			break;
		}
		}
	}
	//Gets user name and profile picture.
	public void requestUserData() {
		mText.setText(getResources().getString(R.string.fetchinginfo));
		Bundle params = new Bundle();
		params.putString("fields", "name, picture");
		// UserRequestListener handles the reply and posts its view changes through mHandler.
		Utility.mAsyncRunner.request("me", params, new UserRequestListener());
	}
	private void populateFacebookList(){
		// Replaces the list rather than appending, so switching between posts and check-ins shows
		// only the chosen type. The feed is read off the UI thread and shown back on it.
		new Thread() {
			public void run() {
				// getNewsFeed makes blocking network calls, which is why it runs on this thread
				// and not on the UI thread.
				final ArrayList<Type_FacebookMessage> feed = getNewsFeed();
				mHandler.post(new Runnable() {
					public void run() {
						// The loading text shown by setToVisible is hidden once the feed arrives,
						// even if the list is empty.
						loadingFeed.setVisibility(View.GONE);
						mObjectList=feed; 
						setListAdapter(new MyClickableListAdapter(FacebookWindowActivity.this, R.layout.messagerow,
								mObjectList));
					}
				});
			}
		}.start();
	}
	/**
	 * Fetches the user's data after a successful login, and shows the error text after a failed
	 * one.
	 */
	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			requestUserData();
		}

		public void onAuthFail(String error) {
			mText.setText(getResources().getString(R.string.loginfailed) + error);
		}
	}

	/**
	 * Hides the post button, the checkbox and the feed as soon as logout begins; the logged-out
	 * text is set when it finishes.
	 */
	public class FbAPIsLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
			mText.setText(getResources().getString(R.string.loggingout));
			newPost.setVisibility(View.GONE);
			mostRecentCheckBox.setVisibility(View.GONE);
			setToGone();
		}

		public void onLogoutFinish() {
			mText.setText(getResources().getString(R.string.youhaveloggedout));
		}
	}
	//If user hasn't logged in.
	void setToGone(){
		// Hides every feed control and shows the web view explaining Facebook use in their place.
		radioFacebookType.setVisibility(View.GONE);
		savedFeed.setVisibility(View.GONE);
		loadingFeed.setVisibility(View.GONE);
		savedFeedHeader.setVisibility(View.GONE);
		facebookSignedOut.setVisibility(View.VISIBLE);
	}
	//If user has logged in.
	void setToVisible(){
		// The loading text is shown here and hidden again by populateFacebookList when the feed
		// arrives.
		radioFacebookType.setVisibility(View.VISIBLE);
		savedFeed.setVisibility(View.VISIBLE);
		loadingFeed.setVisibility(View.VISIBLE);
		savedFeedHeader.setVisibility(View.VISIBLE);
		facebookSignedOut.setVisibility(View.GONE);
	}
	public void postOnWall(final String msg) {
		// The post goes out off the UI thread; the screen is updated back on it.
		new Thread() {
			public void run() {
				try{
					Bundle parameters = new Bundle();
					parameters.putString("message", msg);
					// Blocking request; any exception thrown here is only printed by the catch
					// below, and the screen stays unchanged.
					final String response=Utility.mFacebook.request("me/feed",parameters,"POST");
					// Any reply other than null, empty or "false" counts as success, and the whole
					// reply string is stored as the selected id and as the new row's id.
					if(response!=null && !response.equals("") && !response.equals("false")){
						mHandler.post(new Runnable() {
							public void run() {
								savedFeed.setText(msg);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("facebookMessage",msg);
								editor.putString("selectedFacebookMessage",response);
								editor.commit();
								// bindHolder compares each row id with selectedFacebookMessage, so
								// the new first row is the one highlighted.
								mObjectList.add(0, new Type_FacebookMessage(response,msg));
								refillList();
							}
						});
						Log.e("Tests","got response: " + response);
					}else{
						Log.e("Error", "Blank response");
					}}catch (Exception e) {
						e.printStackTrace();
					}
			}
		}.start();
		}
	
	
	/**
	 * Blocks on network calls, so callers must run it off the UI thread; any failure yields a list
	 * holding the items gathered so far, often empty.
	 */
	public ArrayList<Type_FacebookMessage> getNewsFeed() {
		Bundle params = new Bundle();
		params.putString("fields", "id");
		ArrayList<Type_FacebookMessage> tempList=new ArrayList<Type_FacebookMessage>();
		// Set by UserRequestListener; if it is still null, String.contains throws a
		// NullPointerException, which only the outer catch handles, ending the scan.
		String userId=Utility.userUID;
		try{
			Bundle params2 = new Bundle();
			params2.putString("fields", "message, type, caption");
			String newsfeed;
			JSONObject json2;
			// Both branches request the same feed with the same fields; they differ only in which
			// items they keep and which field becomes the row text.
			if(facebookType.equals("Posts")){
				newsfeed= Utility.mFacebook.request("me/feed", params2, "GET");
				try {
					json2 = new JSONObject(newsfeed);
					JSONArray data = json2.getJSONArray("data");
					Log.i("LOG", new Integer(data.length()).toString());
					int count=0;
					for (int i1 = 0; i1 < data.length(); i1++) {
						try {
							JSONObject messages = data.getJSONObject(i1);
							String id = messages.getString("id");
							// Only items whose id contains the user's id are kept.
							if (id.contains(userId)) {
								// getString throws when a field is missing, and the inner catch
								// skips that item, so items without a message or type are dropped.
								String message = messages.getString("message");
								String typeOfPost = messages.getString("type");
								if (message != null && !message.equals("")
										&& !typeOfPost.equals("checkin")) {
									// Items whose type is exactly "checkin" are left out of the
									// posts view.
									tempList.add(new Type_FacebookMessage(id, message));
									count++;
								}
							}
						} catch (JSONException e) {
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				newsfeed= Utility.mFacebook.request("me/feed", params2, "GET");
				try {
					json2 = new JSONObject(newsfeed);
					JSONArray data = json2.getJSONArray("data");
					Log.i("LOG231", new Integer(data.length()).toString());
					int count=0;
					for (int i1 = 0; i1 < data.length(); i1++) {
						try {
							JSONObject messages = data.getJSONObject(i1);
							String id = messages.getString("id");
							if (id.contains(userId)) {
								// Check-ins use the caption as the row text, so check-ins without
								// a caption are skipped by the inner catch.
								String message = messages.getString("caption");
								String typeOfPost = messages.getString("type");
								
								// Here the type only has to contain "checkin", not equal it.
								if (typeOfPost != null && typeOfPost.contains("checkin")) {
									Log.i("LOG555", new Integer(data.length()).toString());
									if (message != null && !message.equals("")) {
										Log.i("LOG999", new Integer(data.length()).toString());
										
										tempList.add(new Type_FacebookMessage(id, message));
										count++;
									}
								}
							}
						} catch (JSONException e) {
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	
		return tempList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			try{
				// Closing the screen triggers onDestroy, which removes the session listeners.
				finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		break;
		case R.id.bNewPost:
			try{
				// In posts mode the button opens the text dialog; otherwise it starts Places with
				// LOCATION set to "current".
				if(facebookType.equals("Posts")){
					// An index of -1 gives the "post status" title, and an empty string rather
					// than null sends the dialog down its prefill branch with length 0.
					showAddMessageAlert("",-1);
				}else{
					Intent myIntent = new Intent(
							getApplicationContext(), Places.class);
					myIntent.putExtra("LOCATION", "current");
					startActivity(myIntent);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbMostRecent:
			try{
				SharedPreferences.Editor editor = prefs.edit();
				// Stores only the flag; this class doesn't read it anywhere else.
				editor.putBoolean("facebookMostRecent",isChecked);
				editor.commit();
			}catch(Exception e){
				e.printStackTrace();
			}
		break;
		}
	}
	/**
	 * List adapter whose rows show the message text, hide the delete icon and highlight the
	 * selected post.
	 */
	private class MyClickableListAdapter extends SavedFileAdapterView {
		public MyClickableListAdapter(Context context, int viewid, List<Type_FacebookMessage> objects) {
			super(context, viewid, objects);
		}
		protected void bindHolder(ViewHolder h) {
			MyViewHolder mvh = (MyViewHolder) h;
			Type_FacebookMessage mo = (Type_FacebookMessage) mvh.data;
			mvh.text.setText(mo.message);
			mvh.text.setTextSize(15);
			mvh.icon.setVisibility(View.INVISIBLE);
			// Preferences are read again on every bind, so the highlight follows the latest
			// committed selection.
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
			String selectedFacebookMessage = prefs.getString("selectedFacebookMessage","");
			//Need to take into account if the user was looking at checks or not.
			if (mo.id.equals(selectedFacebookMessage)) {
				mvh.layout.setBackgroundResource(R.drawable.back);
			} else {
				mvh.layout.setBackgroundResource(R.color.LightYellow);
			}
		}
		protected ViewHolder createHolder(View v) {
			TextView text = (TextView) v.findViewById(R.id.listitem_message);
			ImageView icon = (ImageView) v.findViewById(R.id.listitem_delete);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.listitem_view);
			final ViewHolder mvh = new MyViewHolder(text, icon, layout);
			// A row click saves its text and id, shows the text in savedFeed and rebuilds the
			// adapter so the highlight moves to that row.
			v.setOnClickListener(new SavedFileAdapterView.OnClickListener(mvh) {
				public void onClick(View v, ViewHolder viewHolder) {
					MyViewHolder mvh = (MyViewHolder) viewHolder;
					Type_FacebookMessage mo = (Type_FacebookMessage) mvh.data;
					prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
					try{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("facebookMessage",mo.message);
						editor.putString("selectedFacebookMessage",mo.id);
						editor.commit();
						savedFeed.setText(mo.message);
						setListAdapter(new MyClickableListAdapter(FacebookWindowActivity.this, R.layout.messagerow,
							mObjectList));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			return mvh;
		}
	}
	/**
	 * Caches a row's text view, icon and layout for bindHolder and the click handler.
	 */
	static class MyViewHolder extends SavedFileAdapterView.ViewHolder {
		TextView text;
		LinearLayout layout;
		ImageView icon;

		public MyViewHolder(TextView t, ImageView i, LinearLayout l) {
			text = t;
			layout = l;
			icon = i;
		}
	}

	public class UserRequestListener extends BaseRequestListener {

		/**
		 * The runner calls this off the UI thread, so view changes go through mHandler.
		 */
		public void onComplete(final String response, final Object state) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				// The value is not used, but a missing picture field still throws, so the name
				// never shows and the feed never loads.
				jsonObject.getString("picture");
				final String name = jsonObject.getString("name");
				// Must be set before populateFacebookList runs below, because getNewsFeed filters
				// on it.
				Utility.userUID = jsonObject.getString("id");
				mHandler.post(new Runnable() {
					public void run() {
						mText.setText(name);
						newPost.setVisibility(View.VISIBLE);
						mostRecentCheckBox.setVisibility(View.VISIBLE);
						setToVisible();
						populateFacebookList();
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void showAddMessageAlert(final String textOfDialog, final int index) {
		// The signature counts toward the shown length; for example the default signature is 24
		// characters, so an empty message reads 0 characters and 24 with signature.
		String signature=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("etSignature","-Via TextYourMissedCalls");
		final int signLength=signature.length();
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		final EditText et1=((EditText) textEntryView.findViewById(R.id.etMessage));
		final TextView et2=((TextView) textEntryView.findViewById(R.id.tvCharactersRemaining));
		// A null text shows a zero count; any other text, even empty, is placed in the box and
		// counted.
		if (textOfDialog==null){
			final String str=getResources().getString(R.string.length)+" 0 "+this.getResources().getString(R.string.characters);
			et2.setText(str+String.valueOf(signLength)+" "+getResources().getString(R.string.withsignature));
		}else{
			et1.setText(textOfDialog);
			final String str=String.valueOf(getResources().getString(R.string.length)+" "+textOfDialog.length()+" "+getResources().getString(R.string.characters));
			et2.setText(str+String.valueOf(textOfDialog.length()+signLength)+getResources().getString(R.string.withsignature));
		}
		et1.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Exactly one character picks the singular resource; every other length, including
				// zero, picks the plural.
				if (s.length()!=1){
					final String str=String.valueOf(getResources().getString(R.string.length)+" "+s.length()+" "+FacebookWindowActivity.this.getResources().getString(R.string.characters));
					et2.setText(str+String.valueOf(signLength+s.length())+" "+getResources().getString(R.string.withsignature));
				}else{
					final String str=String.valueOf(getResources().getString(R.string.length)+" "+s.length()+" "+FacebookWindowActivity.this.getResources().getString(R.string.character));
					et2.setText(str+String.valueOf(signLength+s.length())+" "+getResources().getString(R.string.withsignature));
				}
				//Strip any line breaks from the message.
				for(int i=s.length();i>0;i--){
						  // Scanning from the end means a deleted newline does not shift the
						  // positions still to be checked, and the length check guards against the
						  // text having shrunk.
						  if(i <= s.length() && s.subSequence(i-1, i).toString().equals("\n"))
						     s.replace(i-1, i, "");
						}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		et1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			    {
						    // If the event is a key-down event on the "enter" button
				if (event!=null){
				    // Enter only hides the keyboard; returning false leaves the editor's default
				    // handling in place.
				    if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
				      // Hide the soft keyboard
				      InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				      in.hideSoftInputFromWindow(et1.getApplicationWindowToken(),
				              InputMethodManager.HIDE_NOT_ALWAYS);
				    }
				}
				return false;
		    }
		});
		String title="";
		// -1 means a new post; any other index gives the edit title.
		if(index==-1){
			title=getResources().getString(R.string.postfacebookstatus);
		}else{
			title=getResources().getString(R.string.editmessage);
		}
		AlertDialog alert= new AlertDialog.Builder(this)
	    .setTitle(title)
	    .setView(textEntryView)
	    .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            /* User clicked OK so post the message */
	        	    EditText et1=((EditText) textEntryView.findViewById(R.id.etMessage));
    				TextView et2=((TextView) textEntryView.findViewById(R.id.tvCharactersRemaining));
					// Empty text only shows a toast; either way the dialog closes when its button
					// is pressed.
					if(!et1.getText().toString().equals("")){
						postOnWall(et1.getText().toString());
					}else{
						Toast.makeText(FacebookWindowActivity.this, getResources().getString(R.string.blankentry), Toast.LENGTH_SHORT).show();
					}
	        }
	    })
	    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
	    .create();
	    // Posting happens in the Save handler, via postOnWall on its own thread.
	    alert.show();
	}
}

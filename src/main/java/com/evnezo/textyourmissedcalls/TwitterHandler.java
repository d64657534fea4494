/*
 * Signs the user in to Twitter through the OAuth web flow and stores the resulting access token.
 * onCreate configures the twitter4j client and immediately starts loginNewUser, which fetches a
 * request token on a worker thread and loads the authorization page in a WebView. Twitter
 * redirects to CALLBACK_URL, which arrives through onNewIntent. The verifier from that URI is
 * exchanged for an access token, which is saved to the "twitterPrefs" preferences before TextTweet
 * is started with isTwitter set. mReqToken is shared between the two steps, so the exchange relies
 * on loginNewUser having stored a token first.
 */
package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterHandler extends Activity implements View.OnClickListener {
	// Constants
	private static final String TAG = "TextYourMissedCalls";
	/**
	 * dealWithTwitterResponse accepts only URIs that start with this prefix.
	 */
	private static final String CALLBACK_URL = "textyourmissedcalls-android:///";
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	// Preference Constants
	private static final String PREF_ACCESS_TOKEN = "accessToken";
	private static final String PREF_ACCESS_TOKEN_SECRET = "accessTokenSecret";

	private SharedPreferences mPrefs;

	private Twitter mTwitter;
	/**
	 * Written by the login thread and read later by the authorise thread.
	 */
	private RequestToken mReqToken;
	private boolean loggedIn = false;

	private ArrayList<Type_FacebookMessage> mObjectList = new ArrayList<Type_FacebookMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = getSharedPreferences("twitterPrefs", MODE_PRIVATE);
		
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);

		setContentView(R.layout.twitterhandler);
		
		Button signInButton = (Button) findViewById(R.id.bTwitterSignIn);
		signInButton.setOnClickListener(this);

		// Login starts as soon as the activity is created; the sign-in button restarts the same
		// flow.
		try {
			loginNewUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		Log.i("TextYourMissedCalls", "OnCreate");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bTwitterSignIn:
			// Twitter Sign In  page
			try {
				loginNewUser();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void loginNewUser() {
		// The request token is fetched off the UI thread; the page is shown back on it.
		new Thread() {
			public void run() {
				try {

					mReqToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					runOnUiThread(new Runnable() {
						public void run() {
							WebView twitterSite = new WebView(TwitterHandler.this);
							twitterSite.requestFocus(View.FOCUS_DOWN);
							// Requests focus on touch down or up when the view lacks it. Returning
							// false lets the WebView still handle the touch itself.
							twitterSite.setOnTouchListener(new View.OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
									case MotionEvent.ACTION_UP:
										if (!v.hasFocus()) {
											v.requestFocus();
										}
										break;
									}
									return false;
								}
							});
							Log.i(TAG, mReqToken.getAuthenticationURL());
							// Appending force_login=true asks Twitter to show its login form even
							// if a session already exists.
							twitterSite.loadUrl(mReqToken.getAuthorizationURL() + "&force_login=true");
							// Replaces the layout that holds the sign-in button with the WebView.
							setContentView(twitterSite);
						}
					});
				} catch (TwitterException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(TwitterHandler.this, "Twitter Login error, try again later",
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}.start();
	}

	/**
	 * The redirect reaches this activity here only when the existing instance receives the new
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "OnNewIntent");
		dealWithTwitterResponse(intent);
	}

	private void dealWithTwitterResponse(Intent intent) {

		Uri uri = intent.getData();
		// Intents with no data, or with data that does not start with the callback, are ignored.
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
			String verifier = uri.getQueryParameter("oauth_verifier");
			authoriseNewUser(verifier);
		}
	}

	private void authoriseNewUser(final String verifier) {
		// The verifier is exchanged off the UI thread; the rest runs back on it.
		new Thread() {
			public void run() {
				try {
					final AccessToken at = mTwitter.getOAuthAccessToken(mReqToken, verifier);
					runOnUiThread(new Runnable() {
						public void run() {
							// The token is set on the client and saved before the next activity
							// starts.
							mTwitter.setOAuthAccessToken(at);
							saveAccessToken(at);

							try {
								Log.i("TextYourMissedCalls", "Starting new activity");
								Bundle basket = new Bundle();
								basket.putBoolean("isTwitter", true);
								// The target class is resolved by name. A ClassNotFoundException
								// is only logged, leaving this activity open.
								Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.TextTweet");
								Intent ourIntent = new Intent(TwitterHandler.this, ourClass);
								ourIntent.putExtras(basket);
								startActivity(ourIntent);
								finish();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					});

				} catch (TwitterException te) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(TwitterHandler.this, "Twitter auth error x01, try again later",
									Toast.LENGTH_SHORT).show();
							// On an authorization error the user sees a toast and the activity
							// closes.
							finish();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Stores the token under "accessToken" and "accessTokenSecret". commit writes synchronously
	 * and its boolean result is ignored.
	 */
	private void saveAccessToken(AccessToken a) {
		String token = a.getToken();
		String secret = a.getTokenSecret();
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(PREF_ACCESS_TOKEN, token);
		editor.putString(PREF_ACCESS_TOKEN_SECRET, secret);
		editor.commit();
	}
}

package com.evnezo.textyourmissedcalls;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

/**
 * The Facebook session the screens share: each Facebook screen replaces the client and runner when
 * it is created, and the user request stores the signed-in user's id for the feed filters.
 */
public class Utility {
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static String userUID;
}

// SKELETON: to be replaced by the real implementation
package com.evnezo.textyourmissedcalls;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
public class Utility { public static Facebook mFacebook; public static AsyncFacebookRunner mAsyncRunner; public static String userUID; }

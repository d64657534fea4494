package com.evnezo.textyourmissedcalls;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A request listener that only logs failures; subclasses handle the answer in onComplete. A failed
 * request therefore changes nothing on screen.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onFacebookError(FacebookError e, final Object state) {
		Log.e("Facebook", "Request failed", e);
	}

	public void onFileNotFoundException(FileNotFoundException e, final Object state) {
		Log.e("Facebook", "Request failed", e);
	}

	public void onIOException(IOException e, final Object state) {
		Log.e("Facebook", "Request failed", e);
	}

	public void onMalformedURLException(MalformedURLException e, final Object state) {
		Log.e("Facebook", "Request failed", e);
	}
}

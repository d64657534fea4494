// SKELETON: to be replaced by the real implementation
package com.evnezo.textyourmissedcalls;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onIOException(java.io.IOException e, Object state) {}
	public void onFileNotFoundException(java.io.FileNotFoundException e, Object state) {}
	public void onMalformedURLException(java.net.MalformedURLException e, Object state) {}
	public void onFacebookError(FacebookError e, Object state) {}
}

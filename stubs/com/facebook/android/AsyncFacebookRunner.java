// SKELETON: to be replaced by the real implementation
package com.facebook.android;
import android.os.Bundle;
public class AsyncFacebookRunner {
	public AsyncFacebookRunner(Facebook fb) {}
	public void request(String graphPath, Bundle parameters, RequestListener listener) {}
	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(java.io.IOException e, Object state);
		void onFileNotFoundException(java.io.FileNotFoundException e, Object state);
		void onMalformedURLException(java.net.MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}
}

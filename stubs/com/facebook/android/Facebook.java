// SKELETON: to be replaced by the real implementation
package com.facebook.android;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
public class Facebook {
	public Facebook(String appId) {}
	public boolean isSessionValid() { return false; }
	public boolean extendAccessTokenIfNeeded(Context context, Object listener) { return false; }
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {}
	public String request(String graphPath, Bundle parameters, String httpMethod) throws java.io.IOException { return ""; }
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}
}

package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Signs in to Facebook when the user is signed out and signs out when signed in. Its picture shows
 * which a tap will do. Only the button that was tapped saves or clears the stored session; the
 * screens hear about it through SessionEvents.
 */
public class LoginButton extends ImageButton implements View.OnClickListener {
	private Facebook mFb;
	private Handler mHandler;
	private String[] mPermissions;
	private Activity mActivity;
	private int mActivityCode;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, int activityCode, Facebook fb, String[] permissions) {
		mActivity = activity;
		mActivityCode = activityCode;
		mFb = fb;
		mPermissions = permissions;
		mHandler = new Handler();
		setImageResource(fb.isSessionValid() ? R.drawable.logout_button : R.drawable.login_button);
		setOnClickListener(this);
	}

	public void onClick(View v) {
		if (mFb.isSessionValid()) {
			SessionEvents.onLogoutBegin();
			new AsyncFacebookRunner(mFb).logout(getContext(), new LogoutRequestListener());
		} else {
			mFb.authorize(mActivity, mPermissions, mActivityCode, new LoginDialogListener());
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(mFb, getContext());
			setImageResource(R.drawable.logout_button);
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			// The logout answers on the runner's thread; the views change on the UI thread.
			mHandler.post(new Runnable() {
				public void run() {
					SessionStore.clear(getContext());
					setImageResource(R.drawable.login_button);
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}
}

// SKELETON: to be replaced by the real implementation
package com.evnezo.textyourmissedcalls;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import com.facebook.android.Facebook;
public class LoginButton extends ImageButton {
	public LoginButton(Context context, AttributeSet attrs) { super(context, attrs); }
	public void init(Activity activity, int requestCode, Facebook fb, String[] permissions) {}
}

// SKELETON: to be replaced by the real implementation
package com.evnezo.textyourmissedcalls;
import android.content.Context;
import com.facebook.android.Facebook;
public class SessionStore { public static boolean restore(Facebook session, Context context) { return false; } }

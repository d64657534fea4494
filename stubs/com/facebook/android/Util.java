// SKELETON: to be replaced by the real implementation
package com.facebook.android;
import android.content.Context;
public final class Util { public static void showAlert(Context context, String title, String text) {} }

/*
 * Stand-in for the old Facebook Android SDK's DialogError: a sign-in dialog that could not load.
 * The stand-in's sign-in never shows a dialog, so it never raises one.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}

// SKELETON: to be replaced by the real implementation
package com.facebook.android;
public class DialogError extends Throwable { public DialogError(String m) { super(m); } }

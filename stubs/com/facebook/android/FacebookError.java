// SKELETON: to be replaced by the real implementation
package com.facebook.android;
public class FacebookError extends RuntimeException { public FacebookError(String m) { super(m); } }

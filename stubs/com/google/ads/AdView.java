/*
 * Stand-in for AdMob's com.google.ads.AdView (an ad service, not rebuilt): the screens only release
 * an ad view they never create.
 */
package com.google.ads;

public class AdView {
	public void destroy() {
	}
}

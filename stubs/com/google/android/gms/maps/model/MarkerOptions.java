// SKELETON: to be replaced by the real implementation
package com.google.android.gms.maps.model;
public final class MarkerOptions { public MarkerOptions position(LatLng l) { return this; } public MarkerOptions title(String t) { return this; } }

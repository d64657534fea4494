// SKELETON: to be replaced by the real implementation
package com.google.android.gms.maps.model;
public final class LatLng { public final double latitude, longitude; public LatLng(double a, double b) { latitude = a; longitude = b; } }

// SKELETON: to be replaced by the real implementation
package com.google.android.gms.maps;
import com.google.android.gms.maps.model.LatLng;
public final class CameraUpdateFactory { public static CameraUpdate newLatLngZoom(LatLng l, float z) { return new CameraUpdate(); } }

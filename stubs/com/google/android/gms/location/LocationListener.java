/*
 * Stand-in for Google Play services' location listener (part of Google Maps' library, not rebuilt):
 * the map screen names it beside the platform's own android.location.LocationListener, which is the
 * one the phone's LocationManager calls.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}

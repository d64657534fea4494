/*
 * Stand-in for Google Maps' GoogleMap (a map renderer, not rebuilt): it draws nothing, but keeps the
 * markers and the camera, and turns a tap on the map's view (see SupportMapFragment) into a point
 * by a plain linear projection around the camera target: at zoom z the whole world, 360 degrees,
 * is 256 * 2^z dp wide, and a degree north is as long as a degree east. The camera starts over
 * 0,0 at zoom 2 and moves at once, without animating.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private OnMapClickListener clickListener;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void clear() {
		markers.clear();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void animateCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
	}

	/** The markers on the map, in the order they were added. */
	public List<MarkerOptions> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public LatLng getCameraTarget() {
		return target;
	}

	/** A tap at x, y (px) on a map view of the given size and screen density. */
	void tap(float x, float y, int width, int height, float density) {
		if (clickListener == null) {
			return;
		}
		double degreesPerDp = 360 / (256 * Math.pow(2, zoom));
		double east = (x - width / 2f) / density * degreesPerDp;
		double north = (height / 2f - y) / density * degreesPerDp;
		clickListener.onMapClick(new LatLng(target.latitude + north, target.longitude + east));
	}
}

// SKELETON: to be replaced by the real implementation
package com.google.android.gms.maps;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
public class GoogleMap {
	public void setOnMapClickListener(OnMapClickListener l) {}
	public void clear() {}
	public Object addMarker(MarkerOptions m) { return null; }
	public void animateCamera(CameraUpdate u) {}
	public interface OnMapClickListener { void onMapClick(LatLng point); }
}

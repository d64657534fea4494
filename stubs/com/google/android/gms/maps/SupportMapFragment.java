/*
 * Stand-in for Google Maps' SupportMapFragment (a map renderer, not rebuilt): a support-v4 Fragment
 * whose view is a plain View; a tap on it (finger down, then up) is handed to its GoogleMap as a
 * map click at the point where the finger left.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					map.tap(event.getX(), event.getY(), v.getWidth(), v.getHeight(),
							v.getResources().getDisplayMetrics().density);
				}
				return true;
			}
		});
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}

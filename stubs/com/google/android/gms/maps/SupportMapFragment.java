// SKELETON: to be replaced by the real implementation
package com.google.android.gms.maps;
import android.support.v4.app.Fragment;
public class SupportMapFragment extends Fragment { public GoogleMap getMap() { return new GoogleMap(); } }

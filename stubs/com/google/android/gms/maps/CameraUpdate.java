// SKELETON: to be replaced by the real implementation
package com.google.android.gms.maps;
public final class CameraUpdate {}

// Stand-in for the Google Maps Android API (see README): it keeps what the calls set.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A new centre for the camera, with a new zoom or NaN to keep the current one. */
public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

// Stand-in for the Google Maps Android API (see README): it keeps what the calls set.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private boolean trafficEnabled;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /**
     * This map keeps no reference to the marker and draws nothing; the real addMarker places it on
     * the map.
     */
    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target,
                Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom);
    }

    /** Ends where moveCamera would: nothing is shown moving. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}

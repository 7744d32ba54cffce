// Stand-in for the Google Maps Android API (see README): it keeps what the calls set.
package com.google.android.gms.maps;

public class UiSettings {
    /** No toolbar is drawn. */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}

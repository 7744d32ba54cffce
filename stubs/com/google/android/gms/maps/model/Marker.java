// Stand-in for the Google Maps Android API (see README): it keeps what the calls set.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private String title;
    private String snippet;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Only stores the position; the real marker also moves on the map.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }
}

// Stand-in for the Google Maps Android API (see README): it keeps what the calls set.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The map's place on the screen: a plain solid-coloured view. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xdd, 0xe8, 0xd0));
        return view;
    }

    /**
     * Never null here; the real getMap returns null until its view is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}

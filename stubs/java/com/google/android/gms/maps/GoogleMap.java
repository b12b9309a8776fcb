/*
 * Stand-in for Google Maps' GoogleMap (no map renderer here): it shows each marker's title and
 * position, and the camera's centre and zoom, as text.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private final TextView view;
    private final StringBuilder markers = new StringBuilder();
    private LatLng target;
    private float zoom;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions options) {
        markers.append(options).append('\n');
        show();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void show() {
        view.setText(markers + "centre " + target + ", zoom " + zoom);
    }
}

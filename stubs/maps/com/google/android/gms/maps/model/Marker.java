/* Stand-in for the Google Maps Android API (no Play services here): called members only. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private final MarkerOptions options;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public int getIconResource() {
        return options.icon == null ? 0 : options.icon.resourceId;
    }

    /** Nothing is drawn here: the info window has no picture to show. */
    public void showInfoWindow() {
    }

    public void remove() {
        onMap.remove(this);
    }
}

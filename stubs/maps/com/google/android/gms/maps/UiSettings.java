/* Stand-in for the Google Maps Android API (no Play services here): called members only. */
package com.google.android.gms.maps;

public class UiSettings {
    /** Nothing is drawn here: the map has no buttons of its own. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}

/* Stand-in for the Google Maps Android API: it keeps what it is given and draws nothing. */
package com.google.android.gms.maps.model;

/** Its position may be read and moved from any thread. */
public final class Marker {
    public final MarkerOptions options;
    private volatile LatLng position;

    public Marker(MarkerOptions options) {
        this.options = options;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }
}

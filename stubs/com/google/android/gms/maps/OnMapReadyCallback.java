/* Stand-in for the Google Maps Android API: it keeps what it is given and draws nothing. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

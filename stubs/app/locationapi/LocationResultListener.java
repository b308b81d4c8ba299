// Stand-in for Play services' LocationCallback (here app.locationapi.LocationResultListener): receives
// each batch of locations from j1.a_2.requestLocationUpdates.
package app.locationapi;

import com.google.android.gms.location.LocationResult;

public abstract class LocationResultListener {
    public void onLocationResult(LocationResult result) {
    }
}

package app.model;

/**
 * Body of one location report sent to the location API: the login id and the coordinates as text.
 * Gson writes it as {"loginId": ..., "lat": ..., "lng": ...}.
 */
public final class LocationReport {
    public final String loginId;
    public final String lat;
    public final String lng;

    public LocationReport(String loginId, String lat, String lng) {
        this.loginId = loginId;
        this.lat = lat;
        this.lng = lng;
    }
}

/*
 * Holds a latitude, longitude and altitude and computes approximate distances, directions and
 * degree offsets to other points. Horizontal distance scales degrees by 111300 metres per degree,
 * and the longitude term is shrunk by the cosine of the mean latitude. Vertical distance is a
 * signed altitude difference, and the full distance combines the two with Pythagoras. Yaw and
 * pitch give the direction from a given position to this one. The two conversion helpers turn
 * metres into degree offsets on a sphere of radius 6371 km.
 */
package ch.ntb.fenravia.base.model;

import android.location.Location;

import javax.vecmath.Vector2f;

public class GeoLocation {

    private double longitude;
    private double latitude;
    private double altitude;

    /**
     * The argument order is latitude, longitude, altitude, which is not the order the fields are
     * declared in.
     */
    public GeoLocation(double latitdude, double longitude, double altitdue) {
        setLatitude(latitdude);
        setLongitude(longitude);
        setAltitude(altitdue);
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitdude) {
        this.latitude = latitdude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }


    public double calculateDistanceHorizontal(GeoLocation otherLocation) {
        return calculateDistanceHorizontal(otherLocation.getLatitude(), otherLocation.getLongitude());
    }

    // Equirectangular approximation:
    public double calculateDistanceHorizontal(double otherLocationLatitude, double otherLocationLongitude) {
        // At a mean latitude of 47°, cos is about 0.682, so 0.001° of longitude gives 111300 ×
        // 0.682 × 0.001 ≈ 75.9 m. Signs cancel when squared below.
        double deltaX = (111300 * Math.cos((latitude + otherLocationLatitude) / 2 * (Math.PI / 180)) * (longitude - otherLocationLongitude));
        double deltaY = 111300 * (otherLocationLatitude - latitude);

        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    public double calculateDistanceVertical(GeoLocation otherLocation) {
        // The result is signed and positive when the other location is higher. `calculateDistance`
        // squares it, so the sign does not matter there.
        double delta = otherLocation.altitude - this.altitude;
        return delta;
    }

    public double calculateDistance(GeoLocation otherLocation) {

        double hd = calculateDistanceHorizontal(otherLocation);
        double vd = calculateDistanceVertical(otherLocation);
        return Math.sqrt(hd * hd + vd * vd);
    }

    /**
     * Calculates the yaw angle from this location to another one.
     *
     * @param actualLocationLatitude
     * @param actualLongitude
     * @return yaw in [radians]
     */
    public float calculateYaw(double actualLocationLatitude, double actualLongitude) {
        double latToRad = Math.PI / 180.0;

        // The deltas run from the given position to this location, with x pointing east and y
        // pointing north.
        float deltax = (float) (111300 * Math.cos((this.latitude + actualLocationLatitude) / 2 * latToRad)
                * (this.longitude - actualLongitude));
        float deltay = (float) (111300 * (this.latitude - actualLocationLatitude));

        Vector2f nord = new Vector2f(0, 1);
        Vector2f directionToPOI = new Vector2f(deltax, deltay);
        // `Vector2f.angle` is unsigned in [0, π]. The sign of deltax then makes east positive and
        // west negative, so the result lies in [-π, π]. A target due east gives +π/2, and one due
        // north gives 0.
        float alpha = directionToPOI.angle(nord);
        return alpha * (deltax < 0 ? -1.0f : 1.0f);
    }

    public float calculatePitch(double actualLocationLatitude, double actualLocationLongitude, double actualLocationAltitude) {
        double distance = calculateDistanceHorizontal(actualLocationLatitude, actualLocationLongitude);
        double deltaHeigth = this.getAltitude() - actualLocationAltitude;
        // Positive when this location is higher than the given one. A zero horizontal distance
        // makes the quotient infinite, so atan returns ±π/2, or NaN when the height difference is
        // also zero.
        double pitch = Math.atan(deltaHeigth / distance);
        return (float) pitch;
    }

    public double convertDistanceToLatDegree(double distance) {

        double deltaLat_r;
        double km;

        // R is the Earth radius in kilometres and `distance` is in metres. For example, 1000 m
        // gives 1/6371 rad ≈ 0.00899°.
        double R = 6371;
        km = distance / 1000;

        deltaLat_r = km / R;

        return deltaLat_r * 180.0 / Math.PI;
    }

    public double convertDistanceToLonDegree(double distance) {

        double deltaLon_r;
        double km;

        double R = 6371;
        double rlat = latitude * Math.PI / 180.0;
        km = distance / 1000;

        double deltaLat_r = km / R;

        // The latitude offset is stretched by 1/cos of this location's latitude. Close to a pole
        // the ratio exceeds 1 and `Math.asin` returns NaN.
        deltaLon_r = Math.asin(Math.sin(deltaLat_r) / Math.cos(rlat));

        return deltaLon_r * 180.0 / Math.PI;
    }


    @Override
    public String toString() {
        return "G{" +
                getLatitude() +
                ", " + getLongitude() +
                ", " + getAltitude() +
                '}';
    }

    /**
     * Copies only latitude, longitude and altitude from the Android `Location`. Time, accuracy and
     * bearing are dropped.
     */
    public static GeoLocation convertToGeoLocation(Location androidLocation) {
        return new GeoLocation(androidLocation.getLatitude(),
                androidLocation.getLongitude(),
                androidLocation.getAltitude());
    }
}

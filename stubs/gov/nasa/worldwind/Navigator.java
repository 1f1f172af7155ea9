// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the camera over the globe, latitude and longitude in degrees, altitude in metres.
package gov.nasa.worldwind;

public class Navigator {

    protected double latitude;
    protected double longitude;
    protected double altitude;
    protected double heading;
    protected double tilt;
    protected double roll;

    public double getLatitude() {
        return latitude;
    }

    public Navigator setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public Navigator setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getAltitude() {
        return altitude;
    }

    public Navigator setAltitude(double altitude) {
        this.altitude = altitude;
        return this;
    }

    public Navigator setHeading(double heading) {
        this.heading = heading;
        return this;
    }

    public Navigator setTilt(double tilt) {
        this.tilt = tilt;
        return this;
    }

    public Navigator setRoll(double roll) {
        this.roll = roll;
        return this;
    }
}

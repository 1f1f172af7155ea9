// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a geographic position, latitude and longitude in degrees and altitude in metres.
package gov.nasa.worldwind.geom;

import gov.nasa.worldwind.util.Logger;

public class Position {

    public double latitude;
    public double longitude;
    public double altitude;

    public Position() {
    }

    public Position(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public Position(Position position) {
        // A null argument ends in a NullPointerException here, where the library throws
        // IllegalArgumentException.
        this(position.latitude, position.longitude, position.altitude);
    }

    public static Position fromDegrees(double latitude, double longitude, double altitude) {
        return new Position(latitude, longitude, altitude);
    }

    public Position set(Position position) {
        if (position == null) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "Position", "set", "missingPosition"));
        }
        this.latitude = position.latitude;
        this.longitude = position.longitude;
        this.altitude = position.altitude;
        return this;
    }
}

// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: an ellipse on the globe around a centre, radii in metres.
package gov.nasa.worldwind.shape;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logger;

public class Ellipse extends AbstractShape {

    protected Position center;
    protected double majorRadius;
    protected double minorRadius;

    public Ellipse setCenter(Position position) {
        if (position == null) {
            this.center = null;
        } else if (this.center == null) {
            this.center = new Position(position);
        } else {
            this.center.set(position);
        }
        return this;
    }

    public Ellipse setMajorRadius(double radius) {
        if (radius < 0) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "Ellipse", "setMajorRadius", "invalidRadius"));
        }
        this.majorRadius = radius;
        return this;
    }

    public Ellipse setMinorRadius(double radius) {
        if (radius < 0) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "Ellipse", "setMinorRadius", "invalidRadius"));
        }
        this.minorRadius = radius;
        return this;
    }
}

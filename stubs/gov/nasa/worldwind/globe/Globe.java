// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the WGS84 ellipsoid the window measures the view with.
package gov.nasa.worldwind.globe;

public class Globe {

    protected double equatorialRadius = 6378137.0;

    public double getEquatorialRadius() {
        return equatorialRadius;
    }
}

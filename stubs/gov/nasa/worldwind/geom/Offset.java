// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a 2D offset in fraction units or pixels.
package gov.nasa.worldwind.geom;

import gov.nasa.worldwind.WorldWind;

public class Offset {

    public double x;
    public double y;
    public int xUnits;
    public int yUnits;

    public Offset(int xUnits, double x, int yUnits, double y) {
        this.x = x;
        this.y = y;
        this.xUnits = xUnits;
        this.yUnits = yUnits;
    }

    public Offset(Offset copy) {
        this(copy.xUnits, copy.x, copy.yUnits, copy.y);
    }

    public static Offset center() {
        return new Offset(WorldWind.OFFSET_FRACTION, 0.5, WorldWind.OFFSET_FRACTION, 0.5);
    }
}

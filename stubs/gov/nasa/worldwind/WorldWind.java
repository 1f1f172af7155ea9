// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the constants the app passes.
package gov.nasa.worldwind;

public class WorldWind {

    // altitude modes
    public static final int ABSOLUTE = 0;
    public static final int CLAMP_TO_GROUND = 1;

    // offset units
    public static final int OFFSET_FRACTION = 0;
}

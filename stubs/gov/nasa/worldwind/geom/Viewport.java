// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a rectangle in screen coordinates.
package gov.nasa.worldwind.geom;

public class Viewport {

    public int x;
    public int y;
    public int width;
    public int height;
}

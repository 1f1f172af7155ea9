// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a 4x4 matrix, its 16 values in row-major order.
package gov.nasa.worldwind.geom;

public class Matrix4 {

    public final double[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
}

/*
 * Public fields only; writing x, y or z leaves magnitude unchanged until it is recomputed.
 */
package app.orbit.geometry;

/**
 * A vector and its length; AppUtils.updateMagnitude keeps magnitude in step with x, y and z.
 */
public class Vector3 {
    public double x;
    public double y;
    public double z;
    public double magnitude;
}

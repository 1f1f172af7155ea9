// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a shape's outline and interior look.
package gov.nasa.worldwind.shape;

import gov.nasa.worldwind.render.Color;

public class ShapeAttributes {

    protected Color interiorColor = new Color();
    /**
     * The outline starts white here, where WorldWind's default outline colour is red.
     */
    protected Color outlineColor = new Color();
    protected float outlineWidth = 1;

    public ShapeAttributes setInteriorColor(Color color) {
        this.interiorColor = new Color(color);
        return this;
    }

    public ShapeAttributes setOutlineColor(Color color) {
        this.outlineColor = new Color(color);
        return this;
    }

    public ShapeAttributes setOutlineWidth(float width) {
        this.outlineWidth = width;
        return this;
    }
}

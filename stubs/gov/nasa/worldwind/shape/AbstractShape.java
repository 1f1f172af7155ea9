// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: keeps a shape's attributes, highlight flag and altitude mode.
package gov.nasa.worldwind.shape;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.render.AbstractRenderable;

public abstract class AbstractShape extends AbstractRenderable implements Highlightable {

    protected final ShapeAttributes attributes = new ShapeAttributes();
    protected boolean highlighted;
    protected int altitudeMode = WorldWind.ABSOLUTE;

    public AbstractShape() {
        super(null);
    }

    public ShapeAttributes getAttributes() {
        return attributes;
    }

    public void setAltitudeMode(int altitudeMode) {
        this.altitudeMode = altitudeMode;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}

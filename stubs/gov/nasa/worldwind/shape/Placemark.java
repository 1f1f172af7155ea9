// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: an image pinned at a geographic position, with normal and highlight attributes.
package gov.nasa.worldwind.shape;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.AbstractRenderable;
import gov.nasa.worldwind.util.Logger;

/**
 * This stub only holds its position, attributes and highlight flag and draws nothing, unlike
 * WorldWind, which draws a highlighted placemark with its highlight attributes.
 */
public class Placemark extends AbstractRenderable implements Highlightable {

    protected final Position position = new Position();
    protected PlacemarkAttributes attributes;
    protected PlacemarkAttributes highlightAttributes;
    protected boolean highlighted;

    public Placemark(Position position, PlacemarkAttributes attributes, String displayName) {
        super(displayName);
        setPosition(position);
        this.attributes = attributes;
    }

    public Position getPosition() {
        return position;
    }

    public Placemark setPosition(Position position) {
        if (position == null) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "Placemark", "setPosition", "missingPosition"));
        }
        this.position.set(position);
        return this;
    }

    public PlacemarkAttributes getAttributes() {
        return attributes;
    }

    public PlacemarkAttributes getHighlightAttributes() {
        return highlightAttributes;
    }

    public Placemark setHighlightAttributes(PlacemarkAttributes highlightAttributes) {
        this.highlightAttributes = highlightAttributes;
        return this;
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

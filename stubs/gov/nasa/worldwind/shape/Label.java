// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a text at a geographic position.
package gov.nasa.worldwind.shape;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.AbstractRenderable;
import gov.nasa.worldwind.util.Logger;

public class Label extends AbstractRenderable {

    protected final Position position = new Position();
    protected String text;
    protected final TextAttributes attributes = new TextAttributes();

    public Label(Position position, String text) {
        super(null);
        setPosition(position);
        this.text = text;
    }

    public Label setPosition(Position position) {
        if (position == null) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "Label", "setPosition", "missingPosition"));
        }
        this.position.set(position);
        return this;
    }

    public Label setText(String text) {
        this.text = text;
        return this;
    }

    public TextAttributes getAttributes() {
        return attributes;
    }
}

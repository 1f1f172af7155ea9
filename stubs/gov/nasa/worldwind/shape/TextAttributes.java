// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a label's text colour, outline colour, size and offset.
package gov.nasa.worldwind.shape;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.geom.Offset;
import gov.nasa.worldwind.render.Color;

public class TextAttributes {

    protected Color textColor = new Color();
    protected Color outlineColor = new Color(android.graphics.Color.BLACK);
    protected float textSize = 24;
    protected final Offset textOffset = new Offset(WorldWind.OFFSET_FRACTION, 0.5, WorldWind.OFFSET_FRACTION, 0);

    public TextAttributes setTextColor(Color color) {
        this.textColor = new Color(color);
        return this;
    }

    public TextAttributes setOutlineColor(Color color) {
        this.outlineColor = new Color(color);
        return this;
    }

    public TextAttributes setTextSize(float size) {
        this.textSize = size;
        return this;
    }

    public Offset getTextOffset() {
        return textOffset;
    }
}

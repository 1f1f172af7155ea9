// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a placemark's image, its colour, offset and scale.
package gov.nasa.worldwind.shape;

import gov.nasa.worldwind.geom.Offset;
import gov.nasa.worldwind.render.Color;
import gov.nasa.worldwind.render.ImageSource;

public class PlacemarkAttributes {

    protected ImageSource imageSource;
    protected Color imageColor = new Color();
    protected Offset imageOffset = Offset.center();
    protected double imageScale = 1;

    public PlacemarkAttributes() {
    }

    /**
     * A null argument here or to setImageColor throws NullPointerException, where WorldWind checks
     * it and throws IllegalArgumentException.
     */
    public PlacemarkAttributes(PlacemarkAttributes attributes) {
        this.imageSource = attributes.imageSource;
        this.imageColor = new Color(attributes.imageColor);
        this.imageOffset = new Offset(attributes.imageOffset);
        this.imageScale = attributes.imageScale;
    }

    public ImageSource getImageSource() {
        return imageSource;
    }

    public PlacemarkAttributes setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
        return this;
    }

    public PlacemarkAttributes setImageColor(Color color) {
        this.imageColor = new Color(color);
        return this;
    }

    public PlacemarkAttributes setImageOffset(Offset offset) {
        this.imageOffset = new Offset(offset);
        return this;
    }

    public double getImageScale() {
        return imageScale;
    }

    public PlacemarkAttributes setImageScale(double scale) {
        this.imageScale = scale;
        return this;
    }
}

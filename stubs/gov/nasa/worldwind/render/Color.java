// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: an RGBA colour with components from 0 to 1.
package gov.nasa.worldwind.render;

public class Color {

    public float red = 1;
    public float green = 1;
    public float blue = 1;
    public float alpha = 1;

    public Color() {
    }

    public Color(int colorInt) {
        this.red = android.graphics.Color.red(colorInt) / 255f;
        this.green = android.graphics.Color.green(colorInt) / 255f;
        this.blue = android.graphics.Color.blue(colorInt) / 255f;
        this.alpha = android.graphics.Color.alpha(colorInt) / 255f;
    }

    /**
     * A null color throws NullPointerException here, where WorldWind throws
     * IllegalArgumentException.
     */
    public Color(Color color) {
        this.red = color.red;
        this.green = color.green;
        this.blue = color.blue;
        this.alpha = color.alpha;
    }
}

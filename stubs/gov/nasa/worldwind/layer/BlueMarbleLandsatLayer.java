// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the Blue Marble and Landsat imagery; no imagery is drawn here, the layer only keeps its flags.
package gov.nasa.worldwind.layer;

public class BlueMarbleLandsatLayer extends AbstractLayer {

    public BlueMarbleLandsatLayer() {
        super("Blue Marble & Landsat");
    }
}

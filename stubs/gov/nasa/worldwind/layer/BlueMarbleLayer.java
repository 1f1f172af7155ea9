// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the Blue Marble imagery; no imagery is drawn here, the layer only keeps its flags.
package gov.nasa.worldwind.layer;

public class BlueMarbleLayer extends AbstractLayer {

    public BlueMarbleLayer() {
        super("Blue Marble");
    }
}

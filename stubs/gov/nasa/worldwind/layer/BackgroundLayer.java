// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the background image of the whole Earth; no imagery is drawn here, the layer only keeps its flags.
package gov.nasa.worldwind.layer;

public class BackgroundLayer extends AbstractLayer {

    public BackgroundLayer() {
        super("Background");
    }
}

// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the window's ordered layers; the first is drawn first.
package gov.nasa.worldwind.layer;

import java.util.ArrayList;
import gov.nasa.worldwind.util.Logger;

/**
 * Out-of-range indexes throw IndexOutOfBoundsException here, where WorldWind throws
 * IllegalArgumentException.
 */
public class LayerList {

    protected final ArrayList<Layer> layers = new ArrayList<>();

    public int count() {
        return layers.size();
    }

    public Layer getLayer(int index) {
        return layers.get(index);
    }

    public void addLayer(int index, Layer layer) {
        if (layer == null) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "LayerList", "addLayer", "missingLayer"));
        }
        layers.add(index, layer);
    }
}

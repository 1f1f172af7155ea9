// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: one object found under a pick point.
package gov.nasa.worldwind;

import gov.nasa.worldwind.layer.Layer;
import gov.nasa.worldwind.render.Renderable;

public class PickedObject {

    protected int identifier;
    protected Object userObject;
    protected Layer layer;
    protected boolean isOnTop;

    public static PickedObject fromRenderable(int identifier, Renderable renderable, Layer layer) {
        PickedObject po = new PickedObject();
        po.identifier = identifier;
        po.userObject = renderable;
        po.layer = layer;
        return po;
    }

    public boolean isOnTop() {
        return isOnTop;
    }

    public void markOnTop() {
        this.isOnTop = true;
    }

    public Object getUserObject() {
        return userObject;
    }
}

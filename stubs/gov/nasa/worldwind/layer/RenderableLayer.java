// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a layer holding shapes, placemarks and labels in drawing order.
package gov.nasa.worldwind.layer;

import java.util.ArrayList;
import java.util.Iterator;

import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.util.Logger;

public class RenderableLayer extends AbstractLayer implements Iterable<Renderable> {

    protected final ArrayList<Renderable> renderables = new ArrayList<>();

    public RenderableLayer(String displayName) {
        super(displayName);
    }

    public void addRenderable(Renderable renderable) {
        if (renderable == null) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "RenderableLayer", "addRenderable", "missingRenderable"));
        }
        renderables.add(renderable);
    }

    public void clearRenderables() {
        renderables.clear();
    }

    @Override
    public Iterator<Renderable> iterator() {
        return renderables.iterator();
    }
}

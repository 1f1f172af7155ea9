// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the objects a pick found, one of them marked on top.
package gov.nasa.worldwind;

import java.util.ArrayList;

public class PickedObjectList {

    protected final ArrayList<PickedObject> entries = new ArrayList<>();

    public void offerPickedObject(PickedObject pickedObject) {
        // Always appends; the library keeps one entry per identifier.
        entries.add(pickedObject);
    }

    public PickedObject topPickedObject() {
        for (PickedObject po : entries) {
            if (po.isOnTop()) {
                return po;
            }
        }
        return null;
    }
}

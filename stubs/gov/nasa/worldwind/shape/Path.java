// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a line through a list of positions.
package gov.nasa.worldwind.shape;

import java.util.ArrayList;
import java.util.List;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logger;

public class Path extends AbstractShape {

    protected List<Position> positions = new ArrayList<>();

    public void setPositions(List<Position> positions) {
        if (positions == null) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "Path", "setPositions", "missingList"));
        }
        this.positions = positions;
    }
}

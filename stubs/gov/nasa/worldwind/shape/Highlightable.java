// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a shape that can be highlighted.
package gov.nasa.worldwind.shape;

public interface Highlightable {

    boolean isHighlighted();

    void setHighlighted(boolean highlighted);
}

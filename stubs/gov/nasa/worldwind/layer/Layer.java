// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: a layer of the globe, switched on and off and in or out of picking.
package gov.nasa.worldwind.layer;

public interface Layer {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isPickEnabled();

    void setPickEnabled(boolean pickEnabled);
}

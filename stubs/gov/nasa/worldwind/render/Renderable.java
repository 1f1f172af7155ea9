// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: something a renderable layer holds.
package gov.nasa.worldwind.render;

/**
 * Unlike WorldWind's Renderable, this has no render method.
 */
public interface Renderable {

    String getDisplayName();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    Object getUserProperty(Object key);

    Object putUserProperty(Object key, Object value);
}

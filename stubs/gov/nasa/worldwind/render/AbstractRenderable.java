// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: keeps a renderable's name, enabled flag and user properties.
package gov.nasa.worldwind.render;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractRenderable implements Renderable {

    protected String displayName;
    protected boolean enabled = true;
    protected Map<Object, Object> userProperties;

    public AbstractRenderable(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Object getUserProperty(Object key) {
        return (userProperties != null) ? userProperties.get(key) : null;
    }

    @Override
    public Object putUserProperty(Object key, Object value) {
        if (userProperties == null) {
            userProperties = new HashMap<>();
        }
        return userProperties.put(key, value);
    }
}

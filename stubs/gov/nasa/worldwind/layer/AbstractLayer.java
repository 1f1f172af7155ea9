// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: keeps a layer's name and its enabled and pick-enabled flags.
package gov.nasa.worldwind.layer;

public abstract class AbstractLayer implements Layer {

    protected String displayName;
    protected boolean enabled = true;
    protected boolean pickEnabled = true;

    public AbstractLayer(String displayName) {
        this.displayName = displayName;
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
    public boolean isPickEnabled() {
        return pickEnabled;
    }

    @Override
    public void setPickEnabled(boolean pickEnabled) {
        this.pickEnabled = pickEnabled;
    }
}

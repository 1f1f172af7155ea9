// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: what a window hands its touch events to.
package gov.nasa.worldwind;

import android.view.MotionEvent;

public interface WorldWindowController {

    void setWorldWindow(WorldWindow wwd);

    boolean onTouchEvent(MotionEvent event);
}

// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the default touch handling: one finger pans the navigator, two fingers pinch its altitude.
package gov.nasa.worldwind;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class BasicWorldWindowController implements WorldWindowController {

    protected WorldWindow wwd;

    protected float lastX;
    protected float lastY;
    protected double lastSpan;
    protected boolean gestureActive;

    @Override
    public void setWorldWindow(WorldWindow wwd) {
        this.wwd = wwd;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureActive = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!gestureActive) {
                    // a move within the touch slop is still a tap
                    if (event.getPointerCount() < 2 && Math.hypot(x - lastX, y - lastY) < ViewConfiguration.get(wwd.getContext()).getScaledTouchSlop()) {
                        return true;
                    }
                    gestureActive = true;
                    gestureDidBegin();
                }
                Navigator navigator = wwd.getNavigator();
                // Two fingers only scale the altitude here; the library's controller also rotates
                // the heading and tilts with them.
                if (event.getPointerCount() > 1) {
                    double span = span(event);
                    if (lastSpan > 0 && span > 0) {
                        navigator.setAltitude(navigator.getAltitude() * lastSpan / span);
                    }
                    lastSpan = span;
                } else {
                    double degrees = wwd.degreesPerPixel();
                    navigator.setLongitude(navigator.getLongitude() - (x - lastX) * degrees);
                    navigator.setLatitude(Math.max(-90, Math.min(90, navigator.getLatitude() + (y - lastY) * degrees)));
                }
                wwd.requestRedraw();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gestureActive) {
                    gestureActive = false;
                    gestureDidEnd();
                }
                break;
            default:
                return false;
        }

        lastX = x;
        lastY = y;
        return true;
    }

    protected double span(MotionEvent event) {
        return Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Empty here; the library's controller saves the navigator's look-at state when a gesture
     * starts.
     */
    protected void gestureDidBegin() {
    }

    protected void gestureDidEnd() {
    }
}

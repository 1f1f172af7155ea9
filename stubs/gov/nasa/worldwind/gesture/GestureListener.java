// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the gesture listener interface.
package gov.nasa.worldwind.gesture;

import android.view.MotionEvent;

public interface GestureListener {

    void gestureStateChanged(MotionEvent event, GestureRecognizer recognizer);
}

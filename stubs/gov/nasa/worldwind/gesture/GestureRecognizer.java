// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the type of the recognizer passed to a gesture listener.
package gov.nasa.worldwind.gesture;

public class GestureRecognizer {
}

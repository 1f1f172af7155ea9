// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: formats and logs the message of an argument check.
package gov.nasa.worldwind.util;

import android.util.Log;

public class Logger {

    public static final int ERROR = Log.ERROR;

    public static String logMessage(int level, String className, String methodName, String message) {
        String msg = className + "." + methodName + ": " + message;
        Log.println(level, "gov.nasa.worldwind", msg);
        return msg;
    }
}

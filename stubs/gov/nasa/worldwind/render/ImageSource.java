// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the image a placemark shows, here always a bitmap.
package gov.nasa.worldwind.render;

import android.graphics.Bitmap;
import gov.nasa.worldwind.util.Logger;

public class ImageSource {

    protected Bitmap bitmap;

    protected ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageSource fromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "ImageSource", "fromBitmap", "invalidBitmap"));
        }
        return new ImageSource(bitmap);
    }

    public Bitmap asBitmap() {
        return bitmap;
    }
}

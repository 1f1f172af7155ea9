/*
 * Receives a finished screenshot with its saved Uri, or a failure code.
 */
package app.screenshot;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ScreenshotCallback {
    void onScreenshot(Bitmap screenshotBitmap, Uri screenshotInternalUri);
    void onError(int copyResult);
}

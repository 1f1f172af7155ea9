package app.screenshot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Helper class used to take screenshots of surfaces and views and store them in the cache folder
 */
public class ScreenshotHelper {
    /**
     * Takes a screenshot from a surface
     * @param activity Activity in which this ScreenshotHelper is used (its display metrics size the watermark text)
     * @param bounds Area of the surface to copy
     */
    public void captureSurface(Surface surface, Activity activity, Rect bounds, ScreenshotCallback callback) {
        // Checked before the bitmap is allocated, so a missing callback fails here on the caller's
        // thread instead of when the copy finishes.
        if (callback == null) throw new IllegalArgumentException("Screenshot request without a callback");

        //create a bitmap to hold the screenshot
        final Bitmap bitmap = Bitmap.createBitmap(bounds.right, bounds.bottom, Bitmap.Config.ARGB_8888);

        //get display metrics (used to size the watermark text)
        try {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // The bitmap is sized by bounds.right and bounds.bottom, which equal the copied width
            // and height only when bounds start at 0,0. includeOverlay is false, so the saved
            // image is the copy without the date watermark. The result is delivered on the main
            // looper.
            PixelCopy.request(
                    surface,
                    bounds,
                    bitmap,
                    new PixelCopyCallback(this, metrics, bitmap, activity, false, callback),
                    new Handler(Looper.getMainLooper())
            );
        } catch (IllegalArgumentException exception) {
            // A rejected request is reported through onError.
            exception.printStackTrace();
            callback.onError(PixelCopy.ERROR_SOURCE_INVALID);
        }
    }

    /**
     * Saves a screenshot bitmap to the cache folder and returns the Uri
     * @param context Context in which this bitmap saving is taking place
     * @param screenshot Bitmap to be saved
     * @return Uri of the saved image
     */
    public Uri saveBitmap(Context context, Bitmap screenshot, String exifUserComment) {
        //create a filename, unique through the timestamp ("._" prefix, .png extension)
        String fileName = new StringBuilder()
                .append("._")
                .append(new java.util.Date().getTime()) //add timestamp
                .append(".png")
                .toString();

        //file for the screenshot inside the cache folder
        File cachePath = new File(context.getCacheDir(), fileName);

        // The name only has millisecond resolution: a second save in the same millisecond skips
        // writing and returns the Uri of the earlier file.
        if (!cachePath.exists()) //write the screenshot only if no such file exists yet
        {
            try {
                //write (and compress) the png to a file inside the cache folder
                FileOutputStream stream = new FileOutputStream(cachePath);
                try {
                    // PNG is lossless, so the quality value 80 is ignored.
                    screenshot.compress(Bitmap.CompressFormat.PNG, 80, stream);
                    stream.flush();
                } finally {
                    stream.close();
                }
            } catch (Exception exception) { //notify the user about the file writing error
                exception.printStackTrace();
                // A Uri is still returned after this, pointing to a file that may be missing or
                // incomplete.
                Toast.makeText(context, "File writing failed: " + exception.toString(), Toast.LENGTH_LONG).show();
            }
        }

        //the screenshot lies directly in the cache folder
        File imagePath = new File(context.getCacheDir(), "");
        // Same path as cachePath. The authority below must match a FileProvider declared by the
        // app whose paths cover the cache directory, otherwise getUriForFile throws
        // IllegalArgumentException.
        File file = new File(imagePath, fileName);

        //obtain content Uri
        return FileProvider.getUriForFile(context, "com.example.tracksat.fileprovider", file);

    }

    /**
     * Takes a screenshot from a regular Android view
     * @param sourceView View to take the screenshot of
     * @param activity Activity, needed for PixelCopy method and callback context-handle
     * @param callback Callback to execute when the screenshot has been captured
     * @param addWatermarkText true - add watermark (date and time timestamp), false - do not
     */
    public void captureView(View sourceView, Activity activity, ScreenshotCallback callback, final boolean addWatermarkText) {
        if (callback == null) throw new IllegalArgumentException("Screenshot request without a callback");

        //create a bitmap to hold the screenshot
        final Bitmap bitmap = Bitmap.createBitmap(sourceView.getWidth(), sourceView.getHeight(), Bitmap.Config.ARGB_8888);
        final int[] location = new int[2]; //two integers, x and y of sourceView inside its window
        sourceView.getLocationInWindow(location); //request location to populate the location variable

        // Window coordinates, matching the window passed to PixelCopy: a 1080x600 view at (0, 120)
        // gives Rect(0, 120, 1080, 720).
        Rect sourceViewBounds = new Rect(
                location[0],
                location[1],
                location[0] + sourceView.getWidth(),
                location[1] + sourceView.getHeight()
        );

        //get display metrics (used to size the watermark text)
        try {
            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

            PixelCopy.request(
                    activity.getWindow(), //window of the activity, because view is a part of the activity, so we have to get it through the window
                    sourceViewBounds,
                    bitmap,
                    new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int copyResult) {
                            if (copyResult == PixelCopy.SUCCESS) {
                                //render the current date and time and place it on a copy of the screenshot
                                Bitmap watermark = BitmapUtils.textToBitmap(BitmapUtils.formatNow("yyyy-MM-dd HH:mm:ss"), 10.0F * metrics.density, Color.LTGRAY);
                                // The watermark is rendered even when addWatermarkText is false.
                                // For a 1080x600 copy and a 300x40 watermark the rect is (0, 0,
                                // 775, 555). The recycling below relies on watermarked being a
                                // separate bitmap from bitmap.
                                Bitmap watermarked = BitmapUtils.overlay(bitmap, watermark, new Rect(0, 0, bitmap.getWidth() - watermark.getWidth() - 5, bitmap.getHeight() - watermark.getHeight() - 5));
                                Bitmap screenshot = addWatermarkText ? watermarked : bitmap;

                                //store the image in the internal cache
                                Uri screenshotUri = saveBitmap(activity, screenshot, null);

                                //return the image to the calling method for further manipulation (e.g. sharing through intents)
                                callback.onScreenshot(screenshot, screenshotUri);

                                // Recycled only after the callback returns. The bitmap handed to
                                // the callback is never recycled here, so it belongs to the
                                // callback.
                                watermark.recycle();

                                //recycle the bitmap that was not handed to the callback
                                if (addWatermarkText) bitmap.recycle();
                                else watermarked.recycle();
                            }
                            else {
                                // copyResult is the PixelCopy error code, passed on unchanged.
                                callback.onError(copyResult);
                            }
                        }
                    },
                    new Handler(Looper.getMainLooper())
            );
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
            callback.onError(PixelCopy.ERROR_SOURCE_INVALID);
        }
    }

}

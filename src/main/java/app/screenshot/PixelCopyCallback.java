package app.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.PixelCopy;

import app.core.BitmapUtils;

/**
 * Completion listener for captureSurface. It holds everything needed to watermark, save and
 * deliver the copy on the thread of the request's Handler.
 */
public class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final ScreenshotHelper helper;
    public final DisplayMetrics metrics;
    public final Bitmap bitmap;
    public final Activity activity;
    public final boolean includeOverlay;
    public final ScreenshotCallback callback;

    public PixelCopyCallback(ScreenshotHelper helper, DisplayMetrics metrics, Bitmap bitmap, Activity activity, boolean includeOverlay, ScreenshotCallback callback) {
        this.helper = helper;
        this.metrics = metrics;
        this.bitmap = bitmap;
        this.activity = activity;
        this.includeOverlay = includeOverlay;
        this.callback = callback;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {
            //render the current date and time and place it on a copy of the screenshot
            Bitmap watermark = BitmapUtils.textToBitmap(BitmapUtils.formatNow("yyyy-MM-dd HH:mm:ss"), 10.0F * metrics.density, Color.LTGRAY);
            Bitmap overlaid = BitmapUtils.overlay(bitmap, watermark, new Rect(0, 0, bitmap.getWidth() - watermark.getWidth() - 5, bitmap.getHeight() - watermark.getHeight() - 5));
            // With includeOverlay false, overlaid is still built and then recycled.
            Bitmap screenshot = includeOverlay ? overlaid : bitmap;

            //store the image in the internal cache
            Uri screenshotUri = helper.saveBitmap(activity, screenshot, null);

            //return the image to the calling method for further manipulation (e.g. sharing through intents)
            callback.onScreenshot(screenshot, screenshotUri);

            // The bitmap given to the callback is never recycled here; the other one is.
            watermark.recycle();

            //recycle the bitmap that was not handed to the callback
            if (includeOverlay) bitmap.recycle();
            else overlaid.recycle();
        }
        else {
            callback.onError(copyResult);
        }
    }
}

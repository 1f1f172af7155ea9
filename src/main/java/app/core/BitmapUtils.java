package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.AppConfig;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BitmapUtils {

    public BitmapUtils(Context context) {
        new AppConfig(context);

    }

    /**
     * Uses the current time, the default locale and the default time zone.
     */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * Draws bitmap A at (left, top) and bitmap B at (right, bottom) of the given rectangle
     * onto a new bitmap as large as the larger of both, using the config of B.
     *
     * @param A       first bitmap
     * @param B       second bitmap
     * @param padding rectangle whose left/top place A and right/bottom place B
     * @return destination bitmap
     */
    public static Bitmap overlay(@NonNull Bitmap A, @NonNull Bitmap B, Rect padding) {

        // The result is only as large as the larger bitmap; the padding offsets are not added, so
        // anything drawn past the edges is cut off.
        int width = Math.max(B.getWidth(), A.getWidth());
        int height = Math.max(B.getHeight(), A.getHeight());

        // The result takes B's pixel config, even when A's config is different.
        Bitmap cs = Bitmap.createBitmap(width, height, B.getConfig());

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(A, padding.left, padding.top, null);
        comboImage.drawBitmap(B, padding.right, padding.bottom, null);

        return cs;
    }

    /**
     * Parses a number from the given string and rounds it half-up to the maximum number of
     * fraction digits of the given {@link DecimalFormat} pattern.
     * With a locale, the number is parsed with that locale's number format, otherwise with the
     * pattern itself.
     *
     * @param number        text to parse
     * @param decimalFormat decimal format pattern, e.g. #.###
     * @param locale        locale used for parsing, or null
     * @return the rounded number, or 0 if the text cannot be parsed
     */
    public static double parseNumber(String number, String decimalFormat, Locale locale) {

        NumberFormat formatter;
        int digits;

        if (locale != null) {
            formatter = NumberFormat.getNumberInstance(locale);
            // The locale decides how the text is parsed; the pattern only supplies the rounding
            // digits, e.g. "#.###" gives 3.
            digits = new DecimalFormat(decimalFormat).getMaximumFractionDigits();
        } else {
            formatter = new DecimalFormat(decimalFormat);
            digits = ((DecimalFormat) formatter).getMaximumFractionDigits();
        }

        double value;
        try {
            // Any failure, including unparseable or null text, falls to the catch block and gives
            // 0.
            value = formatter.parse(number).doubleValue();
        } catch (Exception e) {
            return 0;
        }

        // Rounds half-up, e.g. "3.14159" with "#.###" gives 3.142; BigDecimal(double) keeps the
        // exact binary value before rounding.
        return new BigDecimal(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Sets the margins of the given layout params, truncated to whole numbers.
     *
     * @param layout layout params to change
     * @param x      left margin
     * @param y      top margin
     * @param width  right margin
     * @param height bottom margin
     */
    public static void applyMargins(ConstraintLayout.LayoutParams layout, float x, float y, float width, float height) {

        float leftPadding = x;
        float topPadding = y;
        float rightPadding = width;
        float bottomPadding = height;

        // Convert margins to int
        int left = (int) leftPadding;
        int top = (int) topPadding;
        int right = (int) rightPadding;
        int bottom = (int) bottomPadding;

        // Apply margins to the layout
        layout.setMargins(left, top, right, bottom);
    }

    public static Bitmap textToBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);

        // Drawing at y = -ascent puts the top of the tallest glyph at the bitmap's top edge.
        float baseline = -paint.ascent(); // ascent() is negative

        // Empty text measures 0 wide, and createBitmap rejects a zero width or height.
        int width = (int) (paint.measureText(text) + 0.0f);
        int height = (int) (baseline + paint.descent() + 0.0f);

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // The image is exactly width wide, so the x offset always works out to 0.
        canvas.drawText(text, (image.getWidth() / 2) - (width / 2), baseline, paint);
        return image;
    }

    /**
     * Parameters come height before width, while createBitmap takes width first.
     */
    public Bitmap drawableToBitmap(@NonNull Drawable drawable, int h, int w) {

        Bitmap bitmapImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapImage);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmapImage;
    }

    /**
     * Draws the drawable the same way as drawableToBitmap, then makes it a map marker image.
     */
    public BitmapDescriptor drawableToImage(@NonNull Drawable drawable, int h, int w) {

        Bitmap bitmapImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapImage);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmapImage);
    }

}

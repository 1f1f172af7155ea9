/*
 * Gathers static helpers for an Android satellite-tracking app. They parse orbital element sets
 * from three-line TLE text or OMM XML into Satellite objects, download remote files into temporary
 * files that are reopened through a FileProvider, and apply a binary patch stream. They also hold
 * orbital and angle math, plus theme, tint and animation helpers for views. The favorites path
 * runs collectMatchingTles, then parseTleStream or parseXmlElements, then parseOmmElement and
 * getElementText. Patching runs applyPatch, which hands one 16 KiB buffer to copyPatchLiteral and
 * copyFromSource and rethrows every failure through sneakyThrow, and the only shared mutable state
 * is the static ReviewManager held by getInstance.
 */
package app.tracking.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import gov.nasa.worldwind.geom.Matrix4;
import gov.nasa.worldwind.geom.Viewport;
import gov.nasa.worldwind.util.Logger;

import app.config.AppConfig;
import app.favorite.FavoriteDao;
import app.orbit.geometry.Vector3;
import app.settings.orbit.model.Satellite;

import hr.renrivel.robertpetrovic.tracksat.room_storage.favorites.AppDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kotlin.KotlinVersion;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class AppUtils {
    /**
     * Prefers the resource id lookup. It falls back to typedArray.getColorStateList(index) when the attribute is
     * absent, holds no id, or the lookup returns null.
     */
    public static ColorStateList getTintColorStateList(
            Context context, TintTypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList cl =
                        AppCompatResources.getColorStateList(context, resourceId);
                if (cl != null) {
                    return cl;
                }
            }
        }

        return typedArray.getColorStateList(index);
    }
    /**
     * Walks the named files in order, skipping the one equal to TLESimple, and keeps the first
     * Satellite found for each NORAD id stored in the favorites table, so file order decides which
     * element set wins. A file whose extension is exactly ".tle" goes through parseTleStream, and
     * every other file through parseXmlElements with tag "omm". Any exception from one file is
     * printed and the loop moves on, keeping whatever that file had already added.
     */
    public static ArrayList<Satellite> collectMatchingTles(
            Context context, ArrayList<String> arrList, String TLESimple)
    {
        ArrayList<Satellite> satels = new ArrayList<Satellite>();
        // Ids already taken, kept in step with satels, so a repeated NORAD id later in the same
        // file or in a later file is dropped.
        ArrayList<Integer> satelsPickingNorad = new ArrayList<Integer>();

        // Duplicate ids in fVal keep the size tests below from ever matching, so in that case
        // every file is read to the end.
        FavoriteDao fDao = (FavoriteDao) AppDatabase.getInstance(context).favoriteDao();
        int[] fVal = fDao.getAllIds();

        for(String str : arrList) {

            if(TLESimple.equals(str)) continue;

            try {
                // A new AppConfig is built for each file; getFile only decides which parser runs,
                // while openFileStream supplies the bytes, and both parsers close that stream.
                AppConfig cfg = new AppConfig(context);
                if(".tle".equals(getFileExtension(cfg.getFile(str)))) {
                    ArrayList<Satellite> satels2 =
                            parseTleStream(cfg.openFileStream(str));
                    for(Satellite sat : satels2) {
                        if(indexOfValue(fVal,sat.noradId) > -1
                                && !satelsPickingNorad.contains(sat.noradId))
                        {
                            satelsPickingNorad.add(sat.noradId);
                            satels.add(sat);
                        }
                        // Stops scanning this file once every favorite id is matched, and the same
                        // test after the try ends the file loop. With no favorites both counts are
                        // zero, so the first file read ends the search and the result is empty.
                        if(satelsPickingNorad.size() == fVal.length) break;
                    }
                }else {
                    ArrayList<Satellite> satels2 =
                            parseXmlElements(cfg.openFileStream(str),"omm");
                    for(Satellite sat : satels2) {
                        if(indexOfValue(fVal,sat.noradId) > -1
                                && !satelsPickingNorad.contains(sat.noradId))
                        {
                            satelsPickingNorad.add(sat.noradId);
                            satels.add(sat);
                        }
                        if(satelsPickingNorad.size() == fVal.length) break;
                    }
                }
            }catch(Exception E)
            { E.printStackTrace(); }

            if(satelsPickingNorad.size() == fVal.length) break;
        }

        return satels;
    }

    /**
     * Filled lazily by getInstance; being public, it can also be read or replaced directly without
     * taking the lock.
     */
    public static ReviewManager manager;

    /**
     * Synchronized, so concurrent first calls create only one ReviewManager. The cached instance
     * is built on the application context, and the caller's context is used only when
     * getApplicationContext returns null.
     */
    public static synchronized ReviewManager getInstance(Context context) {
        if (manager == null) {
            final Context applicationContext = context.getApplicationContext();
            manager = ReviewManagerFactory.create(
                    applicationContext != null ? applicationContext : context);
        }
        return manager;
    }

    // lays color2, with its alpha scaled by ratio, over color1
    public static int blendColors(int color1, int color2, float ratio) {
        // Example: ratio 0 gives color2 alpha 0, so color1 comes back unchanged; ratio 0.5 with an
        // opaque color2 gives alpha round(127.5) = 128 laid over color1.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color2, Math.round(Color.alpha(color2) * ratio)), color1);
    }

    /**
     * Stores the Euclidean length in the magnitude field, e.g. (1, 2, 2) gives 3; code that
     * changes x, y or z must call this again, as scaleVector does.
     */
    public static void updateMagnitude(Vector3 vector3) {
        vector3.magnitude = Math.sqrt(vector3.x * vector3.x + vector3.y * vector3.y + vector3.z * vector3.z);
    }

    /**
     * Feeds every file, in list order, through one digest, so the result covers the concatenated
     * bytes. File boundaries are not hashed, and reordering the list changes the result. The
     * digest is Base64-encoded URL-safe, without padding or line breaks, and an empty list yields
     * the digest of no input.
     */
    public static String hashFiles(List<File> files) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
        byte[] buf = new byte[8192];
        for (File file : files) {
            InputStream in = new FileInputStream(file);
            try {
                int n;
                // Zero-length reads are skipped, and only -1 ends the loop; the 8 KiB buffer is
                // reused for every file.
                do {
                    n = in.read(buf);
                    if (n > 0) {
                        messageDigest.update(buf, 0, n);
                    }
                } while (n != -1);
            } catch (Throwable th) {
                // On any failure the stream is closed, a failure of that close is attached as
                // suppressed, and the original throwable is rethrown.
                try {
                    in.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }

            in.close();
        }

        return Base64.encodeToString(messageDigest.digest(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Returns at once when the task is already complete; otherwise blocks the calling thread on
     * signal until the task succeeds, fails or is cancelled.
     */
    public static <ResultT> ResultT awaitTask(Task<ResultT> task) throws InterruptedException, ExecutionException {
        if (task == null) {
            throw new NullPointerException("Task must not be null");
        }
        boolean complete;
        complete = task.isComplete();
        if (complete) {
            return getTaskResult(task);
        }
        // Each of the three listeners counts the latch down, so whichever outcome arrives releases
        // await.
        CountDownLatch signal = new CountDownLatch(1);
        // The direct executor runs the listeners on whichever thread completes the task. Because
        // the calling thread blocks in await, a different thread must complete the task.
        Executor executor = Runnable::run;
        task.addOnSuccessListener(executor, result -> signal.countDown());
        task.addOnFailureListener(executor, exception -> signal.countDown());
        task.addOnCanceledListener(executor, signal::countDown);
        // An interrupt while waiting surfaces as InterruptedException, and the listeners stay
        // attached.
        signal.await();
        return getTaskResult(task);
    }

    /**
     * Maps the unit-square corners through x' = m[0]*u + m[1]*v + m[3] and y' = m[4]*u + m[5]*v +
     * m[7]. The truncated minimum goes to result.x/result.y and the truncated extents to width/height.
     * Truncation is toward zero: xMin -0.5 and xMax 10.7 give x = 0 and width 10.
     */
    public static Viewport computeBoundingRect(Matrix4 unitSquareTransform, Viewport result) {
        if (unitSquareTransform == null) {
            throw new IllegalArgumentException(
                    Logger.logMessage(Logger.ERROR, "WWMath",
                            "boundingRectForUnitSquare", "missingMatrix")
            );
        } else if (result == null) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR,
                    "WWMath", "boundingRectForUnitSquare", "missingResult"));
        } else {
            // The four x/y pairs are the images of (u, v) = (0,0), (1,0), (0,1) and (1,1): m[0]
            // and m[4] are added for u = 1, m[1] and m[5] for v = 1, and m[3], m[7] are the
            // translation.
            double ULx = unitSquareTransform.m[3];
            double ULy = unitSquareTransform.m[7];
            double LLx = unitSquareTransform.m[0] + unitSquareTransform.m[3];
            double LLy = unitSquareTransform.m[4] + unitSquareTransform.m[7];
            double URx = unitSquareTransform.m[1] + unitSquareTransform.m[3];
            double URy = unitSquareTransform.m[5] + unitSquareTransform.m[7];
            double LRx = unitSquareTransform.m[0] + unitSquareTransform.m[1] + unitSquareTransform.m[3];
            double LRy = unitSquareTransform.m[4] + unitSquareTransform.m[5] + unitSquareTransform.m[7];
            // Get the bounding rectangle of the transformed corners.
            double xMin;
            double xMax;
            double yMin;
            double yMax;

            //noinspection Duplicates
            xMin = Math.min(ULx, LLx);
            xMin = Math.min(xMin, URx);
            xMin = Math.min(xMin, LRx);

            //noinspection Duplicates
            xMax = Math.max(ULx, LLx);
            xMax = Math.max(xMax, URx);
            xMax = Math.max(xMax, LRx);

            //noinspection Duplicates
            yMin = Math.min(ULy, LLy);
            yMin = Math.min(yMin, URy);
            yMin = Math.min(yMin, LRy);

            //noinspection Duplicates
            yMax = Math.max(ULy, LLy);
            yMax = Math.max(yMax, URy);
            yMax = Math.max(yMax, LRy);

            result.x = (int) xMin;
            result.y = (int) yMin;
            result.width = (int) xMax - (int) xMin;
            result.height = (int) yMax - (int) yMin;

            return result;
        }
    }

    /**
     * Reads the two characters at start and start+1, and a line shorter than start+2 throws
     * StringIndexOutOfBoundsException. After trimming, an inner blank becomes a zero and an
     * all-blank field counts as 0, giving 2000. Digits 07 give 2007, while 57 gives 2057, above
     * 2056, so 1957.
     */
    public static int parseTwoDigitYear(String line, int start) {
        String digits = line.substring(start, 2 + start).trim();
        int year;
        if (digits.length() > 0) {
            year = Integer.parseInt(digits.replace(' ', '0'));
        } else {
            year = 0;
        }
        year += 2000;
        // two-digit years above 56 belong to the 1900s
        return year > 2056 ? year - 100 : year;
    }

    /**
     * When task.isSuccessful() is false, the task's exception is wrapped in ExecutionException.
     */
    public static <ResultT> ResultT getTaskResult(Task<ResultT> task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        Exception exception;
        exception = task.getException();
        throw new ExecutionException(exception);
    }

    /**
     * Takes a Julian date in UT and returns Greenwich mean sidereal time in radians in [0, 2π). jd
     * - dayFraction is the Julian date of the preceding 0h UT, so centuries counts from that
     * midnight to JD 2451545.0, and 86636.555366976 is the sidereal seconds per UT day. Example:
     * jd 2451545.0 gives dayFraction 0.5, centuries about -1.37e-5, gmst about 67310.5 s, so about
     * 4.895 rad.
     */
    public static double computeSiderealTime(double jd) {
        double jdPlusHalf = 0.5 + jd;
        double dayFraction = jdPlusHalf - Math.floor(jdPlusHalf); // fraction of the day since 0:00 UT
        double centuries = (jd - dayFraction - 2451545.0) / 36525.0;
        double gmst = dayFraction * 86636.555366976
                + (((0.093104 - 6.2e-06 * centuries) * centuries + 8640184.812866) * centuries + 24110.54841);
        // GMST in seconds [0,86400>, converted to radians
        return floorMod(gmst, 86400.0) * 6.283185307179586 / 86400.0;
    }

    public static ArrayList<Satellite> parseTleStream(InputStream inStream) throws IOException {
        ArrayList<Satellite> satels = new ArrayList<Satellite>();

        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));

        String[] currentLines = new String[3];
        int count = 0;

        String nextLine = reader.readLine();
        while(nextLine != null) {
            // count % 3 picks the slot, so slot 0 always holds a group's name line.
            currentLines[count % 3] = nextLine;

            count++;
            if(count % 3 == 0) {
                // check bad/missing items
                if(currentLines.length != 3)
                    throw new IllegalArgumentException(
                            new StringBuilder("TLE had ")
                                    .append(currentLines.length)
                                    .append(" elements").toString());
                // lineCount is the 0-based position in the group, passed to formatTleError, e.g.
                // "TLE line[2] was zero length".
                int lineCount = 0;
                for (String line : currentLines) {
                    if(line == null)
                        throw new IllegalArgumentException(
                                formatTleError(lineCount, "was null"));
                    if(line.length() == 0)
                        throw new IllegalArgumentException(
                                formatTleError(lineCount, "was zero length"));
                    lineCount ++;
                }

                // parse the three-line element set into its constituents
                int noradId = Integer.parseInt(currentLines[1]
                        .substring(2, 7).trim());
                String name = currentLines[0].trim();
                int elementSetNumber = Integer.parseInt(currentLines[1]
                        .substring(64, 68).trim());
                // Epoch year from the two digits at columns 18-19; the 1-based day of year with
                // its fraction follows in columns 20-31.
                int epochYear =
                        parseTwoDigitYear(currentLines[1], 18);
                double daysIntoYear =
                        Double.parseDouble(currentLines[1].substring(20, 32));
                double inclination =
                        Double.parseDouble(currentLines[2].substring(8, 16));
                double raan =
                        Double.parseDouble(currentLines[2].substring(17, 25));
                // Columns 26-32 hold digits only, e.g. 0006703, which becomes 0.0006703.
                double eccentricity =
                        Double.parseDouble(currentLines[2].substring(26, 33))
                                * 1e-07;  // decimal point assumed
                double argPerigee =
                        Double.parseDouble(currentLines[2].substring(34, 42));
                double meanAnomaly =
                        Double.parseDouble(currentLines[2].substring(43, 51));
                double meanMotion =
                        Double.parseDouble(currentLines[2].substring(52, 63));
                // Text such as -.00002182 parses directly, since Double.parseDouble accepts a sign
                // followed by a leading dot.
                double meanMotionFirstDerivative =
                        Double.parseDouble(currentLines[1].substring(33, 43));
                // The signed five-digit mantissa is scaled by 1e-5 and divided by ten to the
                // single exponent digit in column 51, so that digit always acts as a negative
                // power.
                double meanMotionSecondDerivative =
                        Double.parseDouble(currentLines[1].substring(44, 50))
                                * 1e-05 / Math.pow(10.0, Double.parseDouble(
                                currentLines[1].substring(51, 52)));
                // Same layout for the drag term: mantissa -11606 with exponent digit 4 gives
                // -11606 × 1e-5 / 1e4 = -1.1606e-5.
                double bStarDragTerm =
                        Double.parseDouble(currentLines[1].substring(53, 59))
                                * 1e-05 / Math.pow(10.0, Double.parseDouble(
                                currentLines[1].substring(60, 61)));
                int revNumberAtEpoch =
                        Integer.parseInt(currentLines[2].substring(63, 68).trim());

                String classificationType = currentLines[1].substring(7, 8);
                String intlDesignator2 = currentLines[1].substring(9, 11);
                // The launch year reuses parseTwoDigitYear on columns 9-10, so 57-99 become 19xx.
                // The designator pieces are passed in the same order parseOmmElement uses:
                // four-digit year, two-digit year, launch number, piece, whole designator.
                String intlDesignator3 =
                        Integer.toString(parseTwoDigitYear(currentLines[1], 9));
                String intlDesignator4 = currentLines[1].substring(11, 14);
                String intlDesignator5 = currentLines[1].substring(14, 17).trim();
                String intlDesignator6 =
                        currentLines[1].substring(9, 17).trim();
                int ephemerisType = Integer.parseInt(
                        currentLines[1].substring(62, 63).trim());

                // "n/a" fills the slot where parseOmmElement passes MEAN_ELEMENT_THEORY, which TLE
                // text does not carry.
                Satellite satellite = new Satellite(
                        name, "n/a", noradId, classificationType,
                        intlDesignator3, intlDesignator2, intlDesignator4,
                        intlDesignator5, intlDesignator6, epochYear, daysIntoYear,
                        meanMotionFirstDerivative, meanMotionSecondDerivative,
                        bStarDragTerm, ephemerisType, elementSetNumber,
                        inclination, raan, eccentricity, argPerigee, meanAnomaly,
                        meanMotion, revNumberAtEpoch);

                satels.add(satellite);
                currentLines = new String[3];
            }

            nextLine = reader.readLine();
        }

        reader.close();

        return satels;
    }

    /**
     * The view's canonical class name becomes the caller in the exception message; anonymous or
     * local view classes have none and show as null.
     */
    public static int getThemeColor(View v, int attr) {
        return requireThemeColor(
                v.getContext(), attr, v.getClass().getCanonicalName());
    }

    /**
     * Same resolution as getTintColorStateList, for a plain TypedArray: a referenced resource is
     * loaded through AppCompatResources, and anything else, including an inline color, comes from
     * the TypedArray itself.
     */
    public static ColorStateList getColorStateList(
            Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value =
                        AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return attributes.getColorStateList(index);
    }

    /**
     * Same fallback order for drawables: the AppCompatResources lookup first, then
     * attributes.getDrawable(index).
     */
    public static Drawable resolveDrawable(
            Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable =
                        AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        return attributes.getDrawable(index);
    }


    /**
     * Returns the suffix from the last dot, dot included: "sats.tle" gives ".tle", "a.tar.gz"
     * gives ".gz", a name without a dot gives "" and ".hidden" gives the whole name.
     * collectMatchingTles compares it case-sensitively, so a ".TLE" file takes the XML path.
     */
    public static String getFileExtension(File f){
        String name = f.getName();
        int idx = name.lastIndexOf(".");
        if(idx == -1)
            return "";
        else
            return name.substring(idx);
    }

    /**
     * Copies the whole download into directory/.tmp<current millis>, then reopens that file as a
     * content Uri through FileProvider and returns a ContentResolver stream. The authority string
     * must match a FileProvider whose paths include directory, or getUriForFile throws
     * IllegalArgumentException. The temporary file is not removed here, and the caller must close
     * the returned stream.
     */
    public static InputStream openRemoteStream(Context context, File directory, String url) throws IOException {
        String authority = "com.example.satellites.fileprovider";

        //temp file handling
        URL urlObject = new URL(url);
        BufferedInputStream inStream = new BufferedInputStream(urlObject.openStream());
        File tmpLastFile = new File(directory,
                ".tmp" + new Date().getTime());
        OutputStream out = new FileOutputStream(tmpLastFile);

        //read into temp file
        try {
            int bytesRead = 0;
            int size = 1024;
            byte[] buffer = new byte[size];
            while((bytesRead = inStream.read(buffer, 0, size)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } finally {
            // Both streams are closed even when the copy fails; a partial temporary file then
            // stays in directory.
            inStream.close();
            out.flush();
            out.close();
        }

        //create URI
        File filesDir = new File(directory, "");
        // new File(directory, "") resolves to directory itself, so uriFile names the same file as
        // tmpLastFile.
        File uriFile = new File(filesDir, tmpLastFile.getName());
        Uri uri = FileProvider.getUriForFile(context, authority, uriFile);
        ContentResolver resolver = context.getContentResolver();
        return resolver.openInputStream(uri);
    }

    /**
     * Returns the value of the first child node of the first element named elementTag anywhere
     * under element. A missing tag or an empty element makes an item(0) call return null and the
     * chain throw NullPointerException, which parseXmlElements does not catch.
     */
    public static String getElementText(String elementTag, Element element) {
        return element.getElementsByTagName(elementTag).item(0).getChildNodes().item(0).getNodeValue();
    }

    /**
     * Leaves an explicit enabled setting alone and turns an explicit disabled one back on. For any
     * other recorded state it looks the class up among the package's activities, then services,
     * then providers. GET_DISABLED_COMPONENTS lists components disabled in the manifest too, and
     * the component is enabled unless its manifest entry is already enabled. DONT_KILL_APP keeps
     * the app's process running across the change.
     */
    public static void enableComponent(PackageManager pm, ComponentName componentName, int flags) {
        int currentState = pm.getComponentEnabledSetting(componentName);
        switch (currentState) {
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                // Re-enabling previously disabled component
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                return;
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return;
        }

        String packageName = componentName.getPackageName();
        String className = componentName.getClassName();
        PackageInfo packageInfo;
        try {
            // An unknown package leaves packageInfo null, and the code below then enables the
            // component anyway.
            packageInfo = pm.getPackageInfo(packageName, flags | PackageManager.GET_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }

        ComponentInfo switchInfo = null;
        if (packageInfo != null) {
            // Search activities
            if (packageInfo.activities != null) {
                for (ActivityInfo info : packageInfo.activities) {
                    if (info.name.equals(className)) {
                        switchInfo = info;
                        break;
                    }
                }
            }
            // Search services if not found
            if (switchInfo == null && packageInfo.services != null) {
                for (ServiceInfo info : packageInfo.services) {
                    if (info.name.equals(className)) {
                        switchInfo = info;
                        break;
                    }
                }
            }
            // Search content providers if not found
            if (switchInfo == null && packageInfo.providers != null) {
                for (ProviderInfo info : packageInfo.providers) {
                    if (info.name.equals(className)) {
                        switchInfo = info;
                        break;
                    }
                }
            }
        }

        // Enable unless the component was found and is already enabled by the manifest
        if (switchInfo == null || !switchInfo.isEnabled()) {
            // ComponentInfo.isEnabled combines the component's own flag with its application's
            // enabled flag.
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * True for codes 2, 3 and 7; isAccentState accepts each of them too.
     */
    public static boolean isAlternateState(int state) {
        return state == 2
                || state == 7
                || state == 3;
    }

    /**
     * Truth table by transitionState: 5 accepts any state but 5; 6 any but 6 and 5; 4 any but 4; 3
     * only 1, 2, 7 and 8; 2 only 1 and 8; any other transitionState gives false. Examples: (6, 5)
     * is false, (6, 4) is true, (2, 7) is false.
     */
    public static boolean isTransitionAllowed(int transitionState, int state) {
        if (transitionState == 5 && state != 5) {
            return true;
        }
        if (transitionState == 6 && state != 6 && state != 5) {
            return true;
        }
        if (transitionState == 4 && state != 4) {
            return true;
        }
        if (transitionState == 3 && (state == 2 || state == 7 || state == 1 || state == 8)) {
            return true;
        }
        return transitionState == 2 && (state == 1 || state == 8);
    }

    /**
     * Linear scan that returns the first matching index, or -1 when the value is absent or the
     * array is empty; collectMatchingTles uses it as a membership test.
     */
    public static int indexOfValue(int[] values, int search) {
        for(int i = 0; i < values.length; i++)
            if(values[i] == search) return i;
        return -1;
    }

    /**
     * The threshold is inclusive, so scale 1.3 counts, and any scale that passes
     * isExtraLargeFontScale also passes this.
     */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }

    public static boolean isLayoutRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * value - 1 binds tighter than &, so this tests value & (value - 1): 8 & 7 is 0, while 12 & 11
     * is 8. Zero is excluded explicitly; Integer.MIN_VALUE, whose only set bit is the sign bit,
     * passes.
     */
    public static boolean isPowerOfTwo(int value) {
        return value != 0 && ((value & value - 1) == 0);
    }

    // Julian date of the start of the given year
    public static double toJulianDate(double year) {
        // Example: 2000 gives z = 19, a = -13, div1 = 730134, div2 = 730562 and a result of
        // 2451543.5, which is 0h UT on the last day of the year before. Adding a 1-based day of
        // year, such as a TLE epoch day, therefore lands on the right day: day 1.0 gives
        // 2451544.5.
        double yearBefore = year - 1.0;
        long z = (long) Math.floor(yearBefore / 100.0);
        long a = 2 - z + z/4;
        long div1 = (long) Math.floor(yearBefore * 365.25);
        double div2 = (long) (div1 + 428.4014);
        return div2 + 1720994.5 + a;
    }

    public static <T> void checkProvidesNonNull(T instance) {
        if(instance == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable " +
                    "@Provides method");
        }
    }
    /**
     * Rebuilds outLength bytes into out from oldSource and a patch stream: a header int that must
     * equal the fixed magic, a version byte of 4, then opcodes up to opcode 0. Opcodes 1-246 copy
     * that many literal bytes, and 247 and 248 read the literal length as an unsigned short or a
     * signed int. Opcodes 249-255 read an old-file offset (unsigned short, int or long) and a
     * length (byte, unsigned short or int) and copy from oldSource. Neither patchIn nor out is
     * closed here.
     */
    public static void applyPatch(RandomAccessFile oldSource, InputStream patchIn, OutputStream out,
                            long outLength) {
        try {
            byte[] copyBuffer = new byte[16384];
            // outOffset counts bytes written, and each op is bounded by outLength - outOffset, so
            // the total written never exceeds outLength.
            long outOffset = 0;

            // The 4 KiB buffer can read ahead past the final opcode 0, so patchIn holds no usable
            // position after this returns.
            BufferedInputStream bufPatchIn = new BufferedInputStream(patchIn, 4096);
            DataInputStream patchDataIn = new DataInputStream(bufPatchIn);

            // DataInputStream reads big-endian, so the header is compared in that byte order.
            int magic = patchDataIn.readInt();
            if (magic != -771763713) {
                throw new IOException("Unexpected magic=" + String.format("%x", magic));
            }

            // A single byte is read; -1 at end of stream also fails this check.
            int version = patchDataIn.read();
            if (version != 4) {
                throw new IOException("Unexpected version=" + version);
            }

            try {
                while (true) {
                    int op = patchDataIn.read();
                    // Reaching the end without opcode 0 is an error, even when outLength bytes
                    // were already written.
                    if (op == -1) {
                        throw new IOException("Patch file overrun");
                    }

                    // The finally block below still flushes out on this return.
                    if (op == 0) {
                        // end of patch
                        return;
                    }

                    final int outCopyLength;
                    // 247-248 copy literal data from the patch, 249-255 copy from the old source
                    switch(op) {
                        case 247:
                            outCopyLength = patchDataIn.readUnsignedShort();
                            copyPatchLiteral(copyBuffer, patchDataIn, out, outCopyLength,
                                    outLength - outOffset);
                            break;

                        case 248:
                            outCopyLength = patchDataIn.readInt();
                            copyPatchLiteral(copyBuffer, patchDataIn, out, outCopyLength,
                                    outLength - outOffset);
                            break;

                        case 249: {
                            long oldOffset = patchDataIn.readUnsignedShort();
                            // read reports end of stream as -1, so it is checked here; the
                            // readUnsignedShort, readInt and readLong calls throw EOFException
                            // instead, which reaches the caller unchanged.
                            outCopyLength = patchDataIn.read();
                            if (outCopyLength == -1) {
                                throw new IOException("Unexpected end of patch");
                            }
                            copyFromSource(copyBuffer, oldSource, out, oldOffset, outCopyLength,
                                    outLength - outOffset);
                            break;
                        }

                        case 250: {
                            long oldOffset = patchDataIn.readUnsignedShort();
                            outCopyLength = patchDataIn.readUnsignedShort();
                            copyFromSource(copyBuffer, oldSource, out, oldOffset, outCopyLength,
                                    outLength - outOffset);
                            break;
                        }

                        case 251: {
                            long oldOffset = patchDataIn.readUnsignedShort();
                            outCopyLength = patchDataIn.readInt();
                            copyFromSource(copyBuffer, oldSource, out, oldOffset, outCopyLength,
                                    outLength - outOffset);
                            break;
                        }

                        case 252: {
                            long oldOffset = patchDataIn.readInt();
                            outCopyLength = patchDataIn.read();
                            if (outCopyLength == -1) {
                                throw new IOException("Unexpected end of patch");
                            }
                            copyFromSource(copyBuffer, oldSource, out, oldOffset, outCopyLength,
                                    outLength - outOffset);
                            break;
                        }

                        case 253: {
                            long oldOffset = patchDataIn.readInt();
                            outCopyLength = patchDataIn.readUnsignedShort();
                            copyFromSource(copyBuffer, oldSource, out, oldOffset, outCopyLength,
                                    outLength - outOffset);
                            break;
                        }

                        case 254: {
                            long oldOffset = patchDataIn.readInt();
                            outCopyLength = patchDataIn.readInt();
                            copyFromSource(copyBuffer, oldSource, out, oldOffset, outCopyLength,
                                    outLength - outOffset);
                            break;
                        }

                        case 255: {
                            long oldOffset = patchDataIn.readLong();
                            outCopyLength = patchDataIn.readInt();
                            copyFromSource(copyBuffer, oldSource, out, oldOffset, outCopyLength,
                                    outLength - outOffset);
                            break;
                        }

                        default: // the opcode itself is the literal length
                            outCopyLength = op;
                            copyPatchLiteral(copyBuffer, patchDataIn, out, outCopyLength,
                                    outLength - outOffset);
                            break;
                    }

                    // A length read by readInt can be negative, but then copyPatchLiteral or
                    // copyFromSource has already thrown, so outOffset only grows.
                    outOffset += outCopyLength;
                }
            } finally {
                out.flush();
            }
        } catch (Throwable thrown) {
            // Catching Throwable lets checked IOExceptions leave a method without a throws clause;
            // callers still receive the original exception object.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies copyLength bytes starting at inputOffset in oldSource. The whole window is read into
     * one new array under the oldSource lock, so no concurrent caller can move the file pointer
     * between seek and readFully. The write to out then runs outside the lock in 16 KiB chunks
     * through copyBuffer, which must hold at least 16384 bytes. A source shorter than inputOffset
     * + copyLength makes readFully throw EOFException, reported as "patch underrun".
     */
    public static void copyFromSource(byte[] copyBuffer, RandomAccessFile oldSource, OutputStream out,
                                              long inputOffset, int copyLength, long outLength)
            throws IOException {

        // Negative lengths and offsets are rejected before any seek, and the window may not exceed
        // the bytes still allowed in the output.
        if (copyLength < 0) {
            throw new IOException("copyLength negative");
        }

        if (inputOffset < 0) {
            throw new IOException("inputOffset negative");
        }

        long windowLength = copyLength;
        if (windowLength > outLength) {
            throw new IOException("Output length overrun");
        }

        try {
            // The window array is allocated at full size, which the check above limits to the
            // remaining output length.
            byte[] sourceWindow = new byte[(int) windowLength];
            InputStream input;
            synchronized (oldSource) {
                oldSource.seek(inputOffset);
                oldSource.readFully(sourceWindow);
                input = new ByteArrayInputStream(sourceWindow);
            }
            // pump copyLength from sourceWindow to out, via buffer
            while (copyLength > 0) {
                try {
                    int chunkLength = Math.min(copyLength, 16384);
                    int chunkReadOffset = 0;
                    while (chunkReadOffset < chunkLength) {
                        int chunkReadLength = input.read(copyBuffer,
                                chunkReadOffset,
                                chunkLength - chunkReadOffset);
                        if (chunkReadLength == -1) {
                            throw new IOException("truncated input stream");
                        }
                        chunkReadOffset += chunkReadLength;
                    }
                    out.write(copyBuffer, 0, chunkLength);
                    copyLength -= chunkLength;
                } catch (Throwable th) {
                    try {
                        input.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            input.close();
        } catch (EOFException eof) {
            throw new IOException("patch underrun", eof);
        }
    }
    /**
     * Example: (3, 4, 0) scaled by 2 becomes (6, 8, 0) with magnitude 10, which updateMagnitude
     * stores.
     */
    public static void scaleVector(double scalar, Vector3 vector3) {
        vector3.x *= scalar;
        vector3.y *= scalar;
        vector3.z *= scalar;
        updateMagnitude(vector3);
    }

    /**
     * Only code 1 selects a cut corner; 0 and every other value give a rounded one.
     */
    public static CornerTreatment createCornerTreatment(int cornerType) {
        switch (cornerType) {
            case 0:
                return new RoundedCornerTreatment();
            case 1:
                return new CutCornerTreatment();
            default:
                return new RoundedCornerTreatment();
        }
    }

    /**
     * Does nothing unless the background is a MaterialShapeDrawable; setElevation runs only when
     * the value changed.
     */
    public static void setInterpolation(View view, float interpolation) {
        Drawable bkg = view.getBackground();
        if (bkg instanceof MaterialShapeDrawable) {
            MaterialShapeDrawable shapeDrawable = (MaterialShapeDrawable) bkg;
            if (shapeDrawable.getElevation() != interpolation) {
                shapeDrawable.setElevation(interpolation);
            }
        }
    }

    /**
     * Sums the elevation of every ancestor View, and does nothing when usingShadow is false. Its setter
     * runs only when the sum changed.
     */
    public static void updateParentOffset(View view, MaterialShapeDrawable materialShapeDrawable) {
        boolean usingShadow = materialShapeDrawable.isElevationOverlayEnabled();
        if (!usingShadow) {
            return;
        }
        float parentAbsoluteElevation = 0;
        // The walk stops at the first parent that is not a View, such as the view root, so only
        // View ancestors add elevation, and a view whose direct parent is not a View gets 0.
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            while (parent != null) {
                parentAbsoluteElevation += ViewCompat.getElevation(parent);
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
            }
        }
        if (materialShapeDrawable.getParentAbsoluteElevation() != parentAbsoluteElevation) {
            materialShapeDrawable.setParentAbsoluteElevation(parentAbsoluteElevation);
        }
    }

    /**
     * The cast truncates toward zero, so a negative input keeps a negative remainder that the
     * final step lifts into [0, 2π): 7 gives 0.717, and -7 gives -0.717 + 2π = 5.566.
     */
    public static double normalizeRadians(double radians) {
        int i = (int) (radians / 6.283185307179586);
        double result = (i * 6.283185307179586);
        result = radians - result;
        if (result < 0) {
            result += 6.283185307179586;
        }
        return result;
    }

    /**
     * Floor division keeps the remainder in the sign of a positive divisor: -10 with 3 gives i =
     * -4 and a result of 2. The final check lifts any negative remainder by one period, and
     * computeSiderealTime uses this to bring seconds into [0, 86400).
     */
    public static double floorMod(double value, double second) {
        int i = (int) Math.floor(value / second);
        double result = value - (i * second);
        return result < 0.0 ? result + second : result;
    }

    /**
     * Java's % keeps the dividend's sign, so one correction suffices: 190 gives -170, -190 gives
     * 170 and 540 gives 180, while 180 and -180 come back unchanged.
     */
    public static double wrapDegrees180(double degrees) {
        double result = degrees % 360;
        if (result > 180) {
            result -= 360;
        } else if (result < -180) {
            result += 360;
        }
        return result;
    }

    /**
     * -30 gives 330 and 720 gives 0; the inner else is reached only for NaN, which stays NaN.
     */
    public static double wrapDegrees360(double degrees) {
        double result = degrees % 360;

        if (!(result >= 0)) {
            if (result < 0) {
                result = result + 360;
            } else {
                result = 360 - result;
            }
        }
        return result;
    }

    /**
     * Builds a Satellite from one OMM element whose fields sit in child elements looked up by tag,
     * and a non-element node gives null. EPOCH is cut to its first 23 characters, so finer digits
     * are dropped and shorter text throws StringIndexOutOfBoundsException. The epoch is read in
     * the default time zone and split into the year and a 1-based day of year with its day
     * fraction: 12:00:00.000 on day 32 gives 32.5.
     */
    public static Satellite parseOmmElement(Node ommNode) throws ParseException
    {
        // SimpleDateFormat keeps mutable parse state, so each call builds its own instance.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Calendar epochCal = Calendar.getInstance();
        Calendar originCal = Calendar.getInstance();

        // Make sure it's element node.
        if (ommNode.getNodeType() == Node.ELEMENT_NODE) {
            //Read values
            Element eElement = (Element) ommNode;

            String name = getElementText("OBJECT_NAME", eElement).trim();

            String meanElementTheory =
                    getElementText("MEAN_ELEMENT_THEORY", eElement).trim();

            int NORAD_CAT_ID = Integer.parseInt(
                    getElementText("NORAD_CAT_ID", eElement).trim());

            String classificationType =
                    getElementText("CLASSIFICATION_TYPE", eElement);

            String objectID =
                    getElementText("OBJECT_ID", eElement).trim();

            // OBJECT_ID is split at the hyphen: 2000-123B gives the designators 2000, 00, 123, B
            // and 00123B. An id without a hyphen, or a launch part shorter than four characters,
            // throws; of a piece such as AB only the first letter goes into the fourth designator.
            String[] objectIdParts = objectID.split("[-]");
            String intlDesignator1 = objectIdParts[0];
            String intlDesignator2 = objectIdParts[0].substring(objectIdParts[0].length() - 2);
            String intlDesignator3 = objectIdParts[1].substring(0,3);
            String intlDesignator4 = objectIdParts[1].substring(3,4);
            String intlDesignator5 = intlDesignator2 + objectIdParts[1];

            String epochDate =
                    getElementText("EPOCH", eElement).trim().substring(0, 23);

            epochCal.setTime(format.parse(epochDate));

            // originCal holds the epoch's date at 0:00:00, so the difference below is the time of
            // day in milliseconds.
            originCal.set(epochCal.get(Calendar.YEAR),
                    epochCal.get(Calendar.MONTH),
                    epochCal.get(Calendar.DAY_OF_MONTH),
                    0, 0, 0);
            // set(year, month, day, hour, minute, second) leaves the milliseconds from getInstance
            // in place, so they are cleared here.
            originCal.set(Calendar.MILLISECOND, 0);
            long remainMillis = epochCal.getTime().getTime()
                    - originCal.getTime().getTime();
            // A change of UTC offset since midnight, as on a daylight-saving switch day, is added
            // back so that the day fraction follows the clock time in the text.
            remainMillis += epochCal.get(Calendar.ZONE_OFFSET) + epochCal.get(Calendar.DST_OFFSET)
                    - originCal.get(Calendar.ZONE_OFFSET) - originCal.get(Calendar.DST_OFFSET);

            int EPOCH_YR = epochCal.get(Calendar.YEAR);
            // whole number days
            double EPOCH_DAY = (double) epochCal.get(Calendar.DAY_OF_YEAR)
                    + ((double) remainMillis / (86400L * 1000L));

            double NDOT = Double.parseDouble(
                    getElementText("MEAN_MOTION_DOT", eElement).trim());

            double NDDOT = Double.parseDouble(
                    getElementText("MEAN_MOTION_DDOT", eElement).trim());

            double BSTAR =
                    Double.parseDouble(getElementText("BSTAR", eElement).trim());

            int EPHEMERIS_TYPE = Integer.parseInt(
                    getElementText("EPHEMERIS_TYPE", eElement).trim());

            int ELEMENT_SET_NO = Integer.parseInt(
                    getElementText("ELEMENT_SET_NO", eElement).trim());

            double INCLINATION =
                    Double.parseDouble(getElementText("INCLINATION", eElement).trim());

            double RA_OF_ASC_NODE =
                    Double.parseDouble(getElementText("RA_OF_ASC_NODE", eElement).trim());

            double ECCENTRICITY =
                    Double.parseDouble(getElementText("ECCENTRICITY", eElement).trim());

            double ARG_OF_PERIGEE =
                    Double.parseDouble(getElementText("ARG_OF_PERICENTER", eElement).trim());

            double MEAN_ANOMALY =
                    Double.parseDouble(getElementText("MEAN_ANOMALY", eElement).trim());

            double MEAN_MOTION =
                    Double.parseDouble(getElementText("MEAN_MOTION", eElement).trim());

            int REV_AT_EPOCH =
                    Integer.parseInt(getElementText("REV_AT_EPOCH", eElement).trim());

            return new Satellite(
                    name, meanElementTheory, NORAD_CAT_ID,
                    classificationType, intlDesignator1, intlDesignator2, intlDesignator3,
                    intlDesignator4, intlDesignator5, EPOCH_YR, EPOCH_DAY, NDOT,
                    NDDOT, BSTAR, EPHEMERIS_TYPE, ELEMENT_SET_NO, INCLINATION,
                    RA_OF_ASC_NODE, ECCENTRICITY, ARG_OF_PERIGEE, MEAN_ANOMALY,
                    MEAN_MOTION, REV_AT_EPOCH);
        }

        return null;
    }

    /**
     * Copies outCopyLength literal bytes from the patch to out in 16 KiB chunks, and readFully
     * blocks until each chunk is complete. A patch that ends early becomes "patch underrun",
     * without the EOFException as its cause. copyBuffer must hold at least 16384 bytes, and a zero
     * length writes nothing.
     */
    public static void copyPatchLiteral(byte[] copyBuffer, DataInputStream patchDataIn,
                                                OutputStream out,
                                                int outCopyLength, long outLength)
            throws IOException {
        if (outCopyLength < 0) {
            throw new IOException("copyLength negative");
        }

        if (outCopyLength > outLength) {
            throw new IOException("Output length overrun");
        }

        try {
            while (outCopyLength > 0) {
                int copyLength = Math.min(outCopyLength, 16384);
                patchDataIn.readFully(copyBuffer, 0, copyLength);
                out.write(copyBuffer, 0, copyLength);
                outCopyLength -= copyLength;
            }
        } catch (EOFException eof) {
            throw new IOException("patch underrun");
        }
    }

    /**
     * Maps an APK file name to a split name: an optional _<digits> before .apk is removed,
     * base-master becomes "", base-<x> becomes config.<x>, and <name>-<x> becomes
     * <name>.config.<x> with a master suffix dropped. Examples: base-xxhdpi_3.apk gives
     * config.xxhdpi, dyn-master.apk gives dyn, and dyn-en.apk gives dyn.config.en.
     */
    public static String getSplitName(File apkFile) {
        if (!apkFile.getName().endsWith(".apk")) {
            throw new IllegalArgumentException("Non-apk found in splits directory.");
        }
        String splitName =
                apkFile.getName().replaceFirst("(_\\d+)?\\.apk", "");
        if (splitName.equals("base-master")) {
            return "";
        }
        if (splitName.startsWith("base-")) {
            splitName = splitName.replace("base-", "config.");
        } else {
            splitName =
                    splitName
                            .replace("-", ".config.")
                            .replace(".config.master", "");
        }
        return splitName;
    }

    /**
     * Only codes 3, 5, 9, 14, 15 and 16 map to a mode; any other code returns defaultMode, which
     * may be null.
     */
    public static PorterDuff.Mode toPorterDuffMode(int tintMode, PorterDuff.Mode defaultMode) {
        switch (tintMode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }

    /**
     * Inserts at index 0 of the caller's list a ValueAnimator from 0 to 0 that lasts as long as
     * the longest startDelay + duration, then plays the whole list together. The list must accept
     * add and keeps the extra animator afterwards. Example: (delay 100, duration 200) and (delay
     * 0, duration 250) give a 300 ms placeholder.
     */
    public static void playTogetherWithDuration(AnimatorSet animatorSet, List<Animator>  animators) {
        long duration = 0;
        for (int i = 0, count = animators.size(); i < count; i++) {
            Animator animator = animators.get(i);
            long animatorTotalDuration = animator.getStartDelay() + animator.getDuration();
            duration = Math.max(duration, animatorTotalDuration);
        }
        // placeholder animator spanning the longest child animation
        Animator dummyAnimator = ValueAnimator.ofInt(0, 0);
        dummyAnimator.setDuration(duration);
        animators.add(0, dummyAnimator);
        animatorSet.playTogether(animators);
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Uses floor(log2(value)), e.g. 10 gives 3 and so 8; the argument must be positive, since the
     * log of zero or a negative number yields no bit position.
     */
    public static int highestOneBit(int value) {
        return 1 << (int) (Math.floor(Math.log(value) / Math.log(2)));
    }

    public static <T> T requireNonNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * A NaN val matches neither test and is returned as it is.
     */
    public static double clamp(double val, double min, double max) {
        if (val > max) {
            return max;
        } else if (val < min) {
            return min;
        } else {
            return val;
        }
    }

    /**
     * Fraction 0 gives min and 1 gives max; fraction is not clamped, so 1.5 with min 0 and max 10
     * gives 15.
     */
    public static float lerp(float min, float max, float fraction) {
        return fraction * max + (1.0f - fraction) * min;
    }

    /**
     * Reads a raw resource line by line in the default charset and ends every line with '\n',
     * including the last. Any non-empty text therefore ends with '\n', and an empty resource gives
     * "". closeQuietly closes the reader and does nothing when openRawResource failed before bin
     * was set.
     */
    public static String readRawResourceText(Resources resources, int id) throws IOException
    {
        if (resources == null)
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "WWUtil",
                    "readResourceAsText", "missingResources"));

        BufferedReader bin = null;
        InputStream inputStream;
        try {
            inputStream = resources.openRawResource(id);
            bin = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder sbuf = new StringBuilder();

            String line;
            while ((line = bin.readLine()) != null) {
                sbuf.append(line);
                sbuf.append('\n');
            }

            return sbuf.toString();
        } finally {
            closeQuietly(bin);
        }
    }

    /**
     * Solves E - ecLen1st·sin E + ecLen2nd·cos E = longApogee for E by Newton steps, starting from
     * and updating pos[2]. pos needs at least nine slots. On return pos[7] and pos[8] hold sin and
     * cos of the last E evaluated, and pos[3] to pos[6] hold their products with the two
     * coefficients, for the caller to reuse.
     */
    public static void solveKepler(double[] pos, double ecLen1st,
                             double ecLen2nd, double longApogee)
    {
        double delta;

        int stop = 0;
        boolean convergence = false;
        while(!convergence)
        {
            //eccentric anomaly
            pos[7] = Math.sin(pos[2]);
            pos[8] = Math.cos(pos[2]);
            pos[3] = ecLen1st * pos[7];
            pos[4] = ecLen2nd * pos[8];
            pos[5] = ecLen1st * pos[8];
            pos[6] = ecLen2nd * pos[7];
            // The numerator is the residual of the equation at E and the denominator its
            // derivative 1 - ecLen1st·cos E - ecLen2nd·sin E; adding pos[2] turns the step into
            // the next estimate.
            delta = (longApogee - pos[4] + pos[3] - pos[2]) / (1 - pos[5] - pos[6]);
            delta += pos[2];

            if(Math.abs(delta - pos[2]) <= 1e-12)
            {
                convergence = true;
            } else {
                pos[2] = delta;
            }
            // At most 11 passes run. On convergence pos[2] keeps the E that pos[3] to pos[8]
            // describe; when the cap ends the loop, pos[2] has already moved on to the next
            // estimate.
            stop++;

            if (stop > 10 || convergence) { break; }
        }
    }

    /**
     * Only a boolean-typed value counts; an attribute that resolves to an integer or any other
     * type returns fallbackValue.
     */
    public static boolean getThemeBoolean(Context context, int attr, boolean fallbackValue) {
        TypedValue value = resolveThemeValue(context, attr);

        boolean value1;
        if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            value1 = value.data != 0;
        } else {
            value1 = fallbackValue;
        }

        return value1;
    }

    /**
     * Null is a no-op; checked exceptions from close are dropped, while RuntimeExceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable closable) {
        if(closable == null) return;
        try {
            closable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    /**
     * value.data is returned without a type check, so a color attribute gives its ARGB int once
     * references are resolved. An unresolved attribute throws, naming the caller and the
     * attribute's resource name, and getResourceName itself throws when attr is not a resource id.
     */
    public static int requireThemeColor(Context context, int attr, String caller) {
        TypedValue value = resolveThemeValue(context, attr);
        if (value != null) {
            return value.data;
        }

        throw new IllegalArgumentException(
                String.format(
                        "%1$s requires a value for the %2$s attribute to be set in your app theme."
                                + " You can either set the attribute in your theme or update "
                                + "your theme to inherit from Theme.MaterialComponents (or a descendant).",
                        caller, context.getResources().getResourceName(attr)));
    }

    /**
     * revealView must also be a View. From API 21 it must have a RevealInfo set, and its radius
     * starts the circular reveal that runs alongside the property animator. Earlier versions get
     * only the property animator.
     */
    public static Animator createRevealAnimator(CircularRevealWidget revealView, float centerX, float centerY,
                                            float targetRadius) {
        Animator revealAnimator =
                ObjectAnimator.ofObject(
                        revealView,
                        CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                        CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                        new CircularRevealWidget.RevealInfo[]{new CircularRevealWidget.RevealInfo(centerX, centerY, targetRadius)});
        // ViewAnimationUtils.createCircularReveal exists only from API 21, so older versions
        // return the property animator alone.
        if (Build.VERSION.SDK_INT >= 21) {
            CircularRevealWidget.RevealInfo revealInfo = revealView.getRevealInfo();
            if (revealInfo == null) {
                throw new IllegalStateException(
                        "Caller must set a non-null RevealInfo before calling this.");
            }
            float currentRadius = revealInfo.radius;
            // The circular reveal starts from the widget's current radius, with the center
            // truncated to whole pixels, while the property animator keeps the float values.
            Animator revealCircularAnimator =
                    ViewAnimationUtils.createCircularReveal(
                            (View) revealView, (int) centerX, (int) centerY, currentRadius, targetRadius);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(revealAnimator, revealCircularAnimator);

            return animatorSet;
        }
        return revealAnimator;
    }

    /**
     * Example: lineCount 1 with "was null" gives "TLE line[1] was null".
     */
    public static String formatTleError(int lineCount, String error) {
        return "TLE line[" + lineCount + "] " + error;
    }

    /**
     * Little-endian: bytes 78 56 34 12 (hex) at pos give 0x12345678, and the long keeps values
     * above Integer.MAX_VALUE positive.
     */
    public static long readUnsignedInt(byte[] bsdiffData, int pos) {
        int lo = readUnsignedShort(bsdiffData, pos);
        int hi = readUnsignedShort(bsdiffData, pos + 2);
        return (((long) hi) << 16 | ((long) lo)) & 0xffffffffL;
    }

    /**
     * Returns null instead of failing when the Kotlin standard library classes are absent at
     * runtime.
     */
    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

    /**
     * Math.hypot computes the length without overflow in the squares: (0, 0) to (3, 4) gives 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Downloads the archive through openRemoteStream and writes each file entry to its own
     * directory/.tmp<millis><index> file. It returns one ContentResolver stream per file entry, in
     * archive order, and the caller must close each. Entry names are not used, so nested paths are
     * flattened, and a directory entry only creates a temporary directory and adds no stream. The
     * authority string must match a FileProvider covering directory.
     */
    public static ArrayList<InputStream> extractZipStreams(Context context, File directory, String url) throws IOException {
        //result zip streams
        ArrayList<InputStream> filesInZip = new ArrayList<InputStream>();
        String authority = "com.example.satellites.fileprovider";

        InputStream inStream = openRemoteStream(context, directory, url);

        ContentResolver resolver;
        File tmpLastFile, filesDir, uriFile;
        Uri uri;
        OutputStream out;
        int size = 1024;
        byte[] buffer = new byte[size];
        ZipInputStream zipInputStream = new ZipInputStream(inStream);

        //iterate entries
        ZipEntry zipEntry;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            //temp file handling
            // The index after the time keeps each entry off the downloaded archive's own
            // '.tmp<millis>' file, which may carry the same millisecond.
            tmpLastFile = new File(directory,
                    ".tmp" + new Date().getTime() + filesInZip.size());

            if(zipEntry.isDirectory()){
                if(tmpLastFile.isDirectory() || tmpLastFile.mkdirs()) continue;

                throw new IOException("Failed to create directory " + tmpLastFile);
            }else{
                File parent = tmpLastFile.getParentFile();
                if(!parent.isDirectory() && !parent.mkdirs())
                    throw new IOException("Failed to create directory " + parent);
            }

            out = new FileOutputStream(tmpLastFile);

            int bytesRead;
            // ZipInputStream returns -1 at the end of the current entry, so each file holds
            // exactly that entry's bytes.
            while ((bytesRead = zipInputStream.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }

            out.close();

            //create URI
            filesDir = new File(directory, "");
            uriFile = new File(filesDir, tmpLastFile.getName());
            uri = FileProvider.getUriForFile(context, authority, uriFile);
            resolver = context.getContentResolver();
            //add stream to list
            filesInZip.add(resolver.openInputStream(uri));
        }
        // Closing the ZipInputStream also closes the downloaded stream it wraps, while the
        // returned streams stay open.
        zipInputStream.closeEntry();
        zipInputStream.close();

        return filesInZip;
    }

    /**
     * Splits seconds into hours, minutes and seconds, each truncated and left-padded with zeros to
     * two places: 3725.9 gives 01:02:05, and hours above 99 print all their digits.
     */
    public static String formatDuration(double fDuration) {
        return String.format("%1$2s", (int) (fDuration / 3600)).replace(' ', '0')
                + ":" + String.format("%1$2s", (int) (fDuration / 60 % 60)).replace(' ', '0')
                + ":" + String.format("%1$2s", (int) (fDuration % 60)).replace(' ', '0');
    }

    /**
     * resolveRefs true follows references, so outValue holds the final value; null means the theme
     * lacks the attribute.
     */
    public static TypedValue resolveThemeValue(Context context, int attr) {
        TypedValue outValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, outValue, true)) {
            // Resolved the attribute
            return outValue;
        }

        // Couldn't resolve the attribute
        return null;
    }

    /**
     * Takes the tint's color for the drawable's current state, using transparent when no state
     * matches; a null tint or mode means no filter.
     */
    public static PorterDuffColorFilter createTintFilter(Drawable drawable,
                                                   ColorStateList tint, PorterDuff.Mode tintMode) {

        if (tint == null || tintMode == null) {
            return null;
        }

        final int color = tint.getColorForState(drawable.getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, tintMode);
    }

    /**
     * Downloads through openRemoteStream into a temporary file in the cache directory, which the
     * same FileProvider must cover. It then copies that stream to the path fileFull, creating or
     * overwriting it, and the cache file is left in place.
     */
    public static void downloadToFile(Context context, String url, String fileFull) throws IOException {
        //temp file handling
        InputStream inStream = openRemoteStream(context, context.getCacheDir(), url);
        OutputStream out = new FileOutputStream(fileFull);

        //copy into the target file
        try {
            int bytesRead = 0;
            int size = 1024;
            byte[] buffer = new byte[size];
            while((bytesRead = inStream.read(buffer, 0, size)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } finally {
            inStream.close();
            out.flush();
            out.close();
        }
    }

    /**
     * Parses the whole document, closes inStream, and converts every element named elementCaption
     * anywhere in the tree through parseOmmElement. An element whose EPOCH fails to parse is
     * printed and skipped; any other failure, such as a missing child tag, propagates and discards
     * the whole list.
     */
    public static ArrayList<Satellite> parseXmlElements(
            InputStream inStream, String elementCaption) throws IOException,
            ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // refuse DOCTYPE declarations so external entities are never resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // the parser does not support this feature
        }
        ArrayList<Satellite> satels = new ArrayList<Satellite>();

        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(inStream);
        inStream.close();
        // normalize merges adjacent text nodes, so the first child node that getElementText reads
        // holds a field's whole text.
        document.getDocumentElement().normalize();

        NodeList ommElements = document.getElementsByTagName(elementCaption);
        for (int i = 0; i < ommElements.getLength(); i++)
        {
            try {
                satels.add(parseOmmElement(ommElements.item(i)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return satels;
    }

    public static int readUnsignedShort(byte[] bsdiffData, int pos) {
        return (bsdiffData[pos] & 0xff) | (bsdiffData[pos + 1] & 0xff) << 8;
    }

    /**
     * param1 must be non-null, while a null param2 appears as "null": ("a", null) gives "a:null".
     * The capacity is exactly the result length.
     */
    public static String joinWithColon(String param1, String param2) {
        return new StringBuilder(param1.length() + 1 + String.valueOf(param2).length()).append(param1).append(":").append(param2).toString();
    }

    /**
     * Same sizing for three parts: param1 must be non-null, and a null param2 or param3 is written
     * as "null".
     */
    public static String joinWithColons(String param1, String param2, String param3) {
        StringBuilder builder = new StringBuilder(param1.length() + 2 + String.valueOf(param2).length() + String.valueOf(param3).length());
        builder.append(param1).append(":").append(param2).append(":");
        return builder.append(param3).toString();
    }

    /**
     * True for 1, 2, 3 and 7, which is the set isAlternateState accepts plus code 1.
     */
    public static boolean isAccentState(int state) {
        return state == 1
                || state == 7
                || state == 2
                || state == 3;
    }

    /**
     * True for 4, 5 and 6, the transitionState codes whose rows in isTransitionAllowed accept
     * every other state, except that row 6 also rejects 5.
     */
    public static boolean isFiveSixFourState(int state) {
        return state == 5
                || state == 6
                || state == 4;
    }

    /**
     * Unlike getThemeBoolean, returns value.data for any resolved type.
     */
    public static int getThemeIntOrDefault(Context context, int attr, int fallbackValue) {
        TypedValue value = resolveThemeValue(context, attr);

        return value != null ? value.data : fallbackValue;
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed. The
        // erased cast throws the original throwable unchanged, and the return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}

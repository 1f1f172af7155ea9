/*
 * start waits for the intro to put the 2D map in place, then walks the drawer items, calling show
 * after each. show idles the main looper for about half a second, gathers up to twelve visible
 * texts depth-first with collectTexts, counts what the map screens hold and writes the decor view
 * to a PNG named by the fragment's tag.
 */
package launch;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import hr.renrivel.robertpetrovic.tracksat.R;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;
import server.DataServer;

/**
 * The app's start here (README): Robolectric hosts TrackSat as Android would, fresh, with the local
 * data server standing in for the data hosts. It lets the intro load the data and open the 2D map,
 * then selects each drawer item, printing what each screen shows and saving a PNG of the window
 * under target/screens. Not part of the test suite: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // The server is started before the activity is built, so the intro's first downloads can
        // reach it.
        DataServer.start();
        TrackSat app = Robolectric.buildActivity(TrackSat.class).setup().get();
        // At most 3000 rounds of 20 ms, about a minute; if FRAGMENT_MAP never appears the loop
        // just ends and show reports whatever screen is there.
        for (int i = 0; i < 3000 && app.fragmentManager.findFragmentByTag("FRAGMENT_MAP") == null; i++) {
            shadowOf(getMainLooper()).idle();
            // Idling runs only main-looper tasks; the sleep gives background loading time to post
            // more.
            Thread.sleep(20);
        }
        show(app);
        int[] items = {R.id.menu_item_map_3d, R.id.menu_item_predictions, R.id.menu_item_settings,
                R.id.menu_item_help, R.id.menu_item_about, R.id.menu_item_map};
        for (int item : items) {
            app.navView.getMenu().performIdentifierAction(item, 0);
            show(app);
        }
    }

    static void show(TrackSat app) throws Exception {
        // 25 rounds of 20 ms, about half a second, for the new screen to settle.
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        Fragment screen = app.fragmentManager.findFragmentById(R.id.fragment_container);
        List<String> labels = new ArrayList<>();
        collectTexts(screen.getView(), labels);
        String drawn = "";
        if (screen == app.mapFragment) {
            drawn = app.mapFragment.markers.size() + " satellite markers; ";
        } else if (screen == app.map3DFragment) {
            int placemarks = 0;
            for (Object placemark : app.map3DFragment.placemarkLayer) placemarks++;
            drawn = placemarks + " placemarks (satellites and home); ";
        }
        System.out.println("Screen " + screen.getTag() + ": " + (app.satellites == null ? 0 : app.satellites.size())
                + " satellites loaded; " + drawn + "shows " + labels);
        View window = app.getWindow().getDecorView();
        // With w360dp-h640dp-xhdpi, density 2, the window comes to about 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getTag() + ".png"))) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collectTexts(View view, List<String> labels) {
        // Checked on entry, so the list never passes twelve; hidden views are skipped with all
        // their children.
        if (view == null || view.getVisibility() != View.VISIBLE || labels.size() >= 12) return;
        // Empty texts are left out; buttons extend TextView, so their captions count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            labels.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }
}

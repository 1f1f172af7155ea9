// Stand-in for NASA WorldWind Android (gov.nasa.worldwind), the 3D globe renderer, which no registry
// serves: the globe view. A SurfaceView that keeps its layers, navigator and controller and draws
// nothing. It maps positions to the screen equirectangularly: the navigator's latitude and longitude
// are the view's centre, and the ground that a 45 degree field of view sees from the navigator's
// altitude spans the view's width. pick finds the placemarks under a point with that mapping.
package gov.nasa.worldwind;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.SurfaceView;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globe.Globe;
import gov.nasa.worldwind.layer.Layer;
import gov.nasa.worldwind.layer.LayerList;
import gov.nasa.worldwind.layer.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.shape.Placemark;
import gov.nasa.worldwind.shape.PlacemarkAttributes;
import gov.nasa.worldwind.util.Logger;

public class WorldWindow extends SurfaceView {

    protected static final double FIELD_OF_VIEW = 45;

    protected final Globe globe = new Globe();
    protected final LayerList layers = new LayerList();
    /**
     * The navigator starts at zero latitude, longitude and altitude, so degreesPerPixel gives 0
     * and nothing maps, pans or picks until the app sets an altitude; the library's window starts
     * it far enough out to see the whole globe.
     */
    protected final Navigator navigator = new Navigator();
    protected WorldWindowController worldWindowController = new BasicWorldWindowController();
    protected boolean isPaused;

    public WorldWindow(Context context) {
        super(context);
        worldWindowController.setWorldWindow(this);
    }

    public Globe getGlobe() {
        return globe;
    }

    public LayerList getLayers() {
        return layers;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public void setWorldWindowController(WorldWindowController controller) {
        if (controller == null) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "WorldWindow", "setWorldWindowController", "missingController"));
        }
        worldWindowController.setWorldWindow(null);
        worldWindowController = controller;
        worldWindowController.setWorldWindow(this);
    }

    public void requestRedraw() {
        postInvalidate();
    }

    /**
     * Only sets the flag that makes pick find nothing; the library's window also pauses its
     * rendering thread.
     */
    public void onPause() {
        isPaused = true;
    }

    public void onResume() {
        isPaused = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return worldWindowController.onTouchEvent(event);
    }

    // degrees of longitude or latitude per pixel; 0 before the view has a size
    protected double degreesPerPixel() {
        if (getWidth() == 0) {
            return 0;
        }
        double metersAcross = 2 * navigator.getAltitude() * Math.tan(Math.toRadians(FIELD_OF_VIEW / 2));
        double metersPerDegree = 2 * Math.PI * globe.getEquatorialRadius() / 360;
        return Math.min(metersAcross / metersPerDegree, 360) / getWidth();
    }

    /**
     * Puts the screen point of the position, y counted from the top, in result. Returns false when
     * the point is outside the view.
     */
    public boolean geographicToScreenPoint(double latitude, double longitude, double altitude, PointF result) {
        double degrees = degreesPerPixel();
        if (degrees == 0) {
            return false;
        }
        double deltaLon = longitude - navigator.getLongitude();
        deltaLon -= 360 * Math.floor((deltaLon + 180) / 360);
        result.x = (float) (getWidth() / 2d + deltaLon / degrees);
        result.y = (float) (getHeight() / 2d - (latitude - navigator.getLatitude()) / degrees);
        return result.x >= 0 && result.x < getWidth() && result.y >= 0 && result.y < getHeight();
    }

    /**
     * Finds the enabled placemarks of the enabled, pickable layers whose image, centred on the
     * placemark's screen point, covers (x, y). The one nearest the point is marked on top, the later
     * drawn on a tie. Nothing is picked while paused.
     */
    public PickedObjectList pick(float x, float y) {
        PickedObjectList pickedObjects = new PickedObjectList();
        if (isPaused) {
            return pickedObjects;
        }

        PointF point = new PointF();
        PickedObject top = null;
        double topDistance = 0;
        int identifier = 0;

        for (int i = 0; i < layers.count(); i++) {
            Layer layer = layers.getLayer(i);
            if (!layer.isEnabled() || !layer.isPickEnabled() || !(layer instanceof RenderableLayer)) {
                continue;
            }
            for (Renderable renderable : (RenderableLayer) layer) {
                // Only placemarks can be picked here and the terrain never is; the library's pick
                // also returns other shapes and the terrain position under the point.
                if (!renderable.isEnabled() || !(renderable instanceof Placemark)) {
                    continue;
                }
                Placemark placemark = (Placemark) renderable;
                Position position = placemark.getPosition();
                if (!geographicToScreenPoint(position.latitude, position.longitude, position.altitude, point)) {
                    continue;
                }
                PlacemarkAttributes attributes = (placemark.isHighlighted() && placemark.getHighlightAttributes() != null)
                        ? placemark.getHighlightAttributes() : placemark.getAttributes();
                Bitmap image = (attributes != null && attributes.getImageSource() != null) ? attributes.getImageSource().asBitmap() : null;
                double scale = (attributes != null) ? attributes.getImageScale() : 1;
                double halfWidth = (image != null ? image.getWidth() : 1) * scale / 2;
                double halfHeight = (image != null ? image.getHeight() : 1) * scale / 2;

                if (Math.abs(x - point.x) <= halfWidth && Math.abs(y - point.y) <= halfHeight) {
                    PickedObject po = PickedObject.fromRenderable(++identifier, placemark, layer);
                    pickedObjects.offerPickedObject(po);
                    double distance = Math.hypot(x - point.x, y - point.y);
                    if (top == null || distance <= topDistance) {
                        top = po;
                        topDistance = distance;
                    }
                }
            }
        }

        if (top != null) {
            top.markOnTop();
        }
        return pickedObjects;
    }
}

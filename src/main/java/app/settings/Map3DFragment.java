/*
 * Shows the tracked satellites as placemarks on a WorldWind 3D globe around a home marker at the
 * user's location, and lets the user pick one by tapping or searching. onCreateView builds the
 * window, its six layers and the shared horizon, orbit and label shapes. onActivityCreated then
 * applies the map type and calls refreshUi, which wires the controls, rebuilds the placemarks and
 * rebuilds the search list, in that order. While the fragment is resumed, a Timer task re-predicts
 * every position on the UI thread every two seconds and refreshes the selected satellite's labels,
 * horizon, orbit path and camera. Selection lives in selectedSatellite and selectedStationId.
 * Placemarks carry their index in satelliteList as a "tag" user property. Favorite and info
 * lookups run on the database executors and post their results back to the UI thread.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.settings.animation.ResizeAnimation;
import app.core.BitmapUtils;
import app.core.ConfigLoader;
import app.core.DetailRow;
import app.core.EventListener;
import app.core.EventType;
import app.core.EventViewModel;
import app.core.SatelliteListItem;
import app.core.SatelliteSearchAdapter;
import app.core.SettingsStore;
import app.core.ViewModelItem;
import app.favorite.Favorite;
import app.favorite.FavoriteDao;
import app.settings.orbit.model.GeoLocation;
import app.settings.orbit.model.OrbitPredictor;
import app.settings.orbit.model.OrbitPredictors;
import app.settings.orbit.model.Satellite;
import app.tracking.util.AppUtils;
import hr.renrivel.robertpetrovic.tracksat.R;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;
import hr.renrivel.robertpetrovic.tracksat.room_storage.favorites.AppDatabase;
import hr.renrivel.robertpetrovic.tracksat.room_storage.satellite_info.AppDatabaseSatInfo;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import gov.nasa.worldwind.BasicWorldWindowController;
import gov.nasa.worldwind.Navigator;
import gov.nasa.worldwind.PickedObject;
import gov.nasa.worldwind.PickedObjectList;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.Offset;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.gesture.GestureListener;
import gov.nasa.worldwind.gesture.GestureRecognizer;
import gov.nasa.worldwind.layer.BackgroundLayer;
import gov.nasa.worldwind.layer.BlueMarbleLandsatLayer;
import gov.nasa.worldwind.layer.BlueMarbleLayer;
import gov.nasa.worldwind.layer.RenderableLayer;
import gov.nasa.worldwind.render.ImageSource;
import gov.nasa.worldwind.shape.Ellipse;
import gov.nasa.worldwind.shape.Highlightable;
import gov.nasa.worldwind.shape.Label;
import gov.nasa.worldwind.shape.Path;
import gov.nasa.worldwind.shape.Placemark;
import gov.nasa.worldwind.shape.PlacemarkAttributes;
import gov.nasa.worldwind.shape.ShapeAttributes;
import gov.nasa.worldwind.shape.TextAttributes;
import gov.nasa.worldwind.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The GestureListener callback, gestureStateChanged, is left empty; taps reach the fragment
 * through WorldWindController instead.
 */
public class Map3DFragment extends Fragment implements GestureListener {

    /**
     * Fallback when a saved key is read. For bottomSheetState, 0 is not a BottomSheetBehavior
     * state, so setupControls skips restoring the sheet.
     */
    public static final int DEFAULT_SELECTION = 0;
    public DisplayMetrics displayMetrics;
    public WorldWindow worldWindow;
    /**
     * Created in onCreateView and installed on worldWindow. handleTap reads and writes the
     * fragment's pickedObject and lastPickedObject fields.
     */
    public WorldWindController worldWindController;
    public View rootView;
    /**
     * Layer index 4. It holds the home marker and one placemark per satellite, and refreshMap
     * empties and refills it on every call.
     */
    public RenderableLayer placemarkLayer;
    /**
     * Null until refreshMap has run; handleNotice moves it when the dynamic position changes.
     */
    public Placemark homeMarker;
    /**
     * Set by onDown from the pick under the finger, or by selectObject, and then consumed by
     * handleTap.
     */
    public Object pickedObject;
    /**
     * The object handleTap last highlighted. It is compared by identity to tell a new pick from a
     * repeated one.
     */
    public Object lastPickedObject;
    public SettingsStore mapPreferences;
    public ConfigLoader config;
    public BitmapUtils iconFactory;
    /**
     * Rebuilt by refreshMap in the same order as the placemarks are added, so a placemark's "tag"
     * is its index here.
     */
    public ArrayList<SatelliteListItem> satelliteList = new ArrayList<>();
    /**
     * Loaded from the activity only while null or empty, so once filled, later refreshes reuse the
     * same list.
     */
    public ArrayList<Satellite> satellites;
    public BottomSheetBehavior<View> bottomSheet;
    /**
     * BottomSheetBehavior state restored from saved state, or 0 for none. clearSelection with
     * clearData resets it to 0.
     */
    public int bottomSheetState;
    /**
     * -1 means leave the info panel closed. A saved View.VISIBLE (0) makes refreshMap reopen it
     * once for the restored selection.
     */
    public int satInfoPageState = -1;
    /**
     * Null when nothing is selected. Timer, executor and UI callbacks all read it, and several
     * re-check it because it can be cleared between posting and running.
     */
    public SatelliteListItem selectedSatellite;
    /**
     * Survives refreshMap's rebuild of the list, and is used to find the selected satellite again
     * among the new items. 0 means none.
     */
    public int selectedStationId;
    /**
     * The three shapes are created once, added to layers in onCreateView, and only shown or hidden
     * afterwards through setEnabled.
     */
    public final Ellipse horizonEllipse = new Ellipse();
    public final Path orbitPath = new Path();
    public final Label satelliteLabel = new Label(Position.fromDegrees(0.0, 0.0, 0.0), "");
    public SatelliteSearchAdapter satelliteAdapter;
    /**
     * Replaced on each onResume and cancelled in onPause, so at most one position task is
     * scheduled.
     */
    public Timer refreshTimer;
    /**
     * Scoped to the activity, so notices posted from other screens reach handleNotice.
     */
    public EventViewModel viewModel;

    public Map3DFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All three come from the host activity and must be set before setMapType and refreshUi
        // below use them.
        iconFactory = new BitmapUtils(requireContext());
        config = ((TrackSat) requireContext()).appConfig;
        mapPreferences = ((TrackSat) requireContext()).prefs;

        // These keys are the ones onSaveInstanceState writes. Each is read only when present, so a
        // missing key keeps the field's initial value.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("selStationID")) {
                selectedStationId = savedInstanceState.getInt("selStationID", DEFAULT_SELECTION);
            }

            if (savedInstanceState.containsKey("bottomSheetState")) {
                bottomSheetState = savedInstanceState.getInt("bottomSheetState", DEFAULT_SELECTION);
            }

            if (savedInstanceState.containsKey("satInfoPageState")) {
                satInfoPageState = savedInstanceState.getInt("satInfoPageState", -1);
            }
        }

        // worldWindow already exists here because onCreateView runs before onActivityCreated.
        setMapType(
                mapPreferences.map3dType
        );

        // A soft reset skips clearSelection, so a restored selectedStationId reaches refreshMap
        // and the saved satellite is reselected.
        refreshUi(true);
    }

    /**
     * Shows or hides the two left-side controls. A View.INVISIBLE request applies at once, while
     * any other value is decided after a database check.
     */
    public final void setControlsVisibility(int visibility) {

        if (rootView != null) {

            ImageView centerBtn = rootView.findViewById(R.id.map_left_control_center);
            if (centerBtn != null) {
                // While cameraCentered is on, the centre button stays GONE whatever is requested,
                // because the timer recentres the camera on its own.
                centerBtn.setVisibility(mapPreferences.cameraCentered ? View.GONE : visibility);
            }

            ImageView satInfo = rootView.findViewById(R.id.map_left_control_sat_info);
            if (satInfo != null) {
                // Only INVISIBLE skips the lookup. VISIBLE and GONE both go through
                // SatInfoVisibilityTask, which shows the button with that value only if info rows
                // exist for the selected satellite.
                if (View.INVISIBLE == visibility) {
                    satInfo.setVisibility(visibility);
                } else {
                    // check marker has data
                    AppDatabaseSatInfo.executor.execute(
                            new SatInfoVisibilityTask(this, selectedSatellite, satInfo, visibility)
                    );
                }
            }
        }
    }

    /**
     * Runs on the main thread as the view model's observer. Each branch reacts to one action type,
     * and any other type is ignored.
     */
    public void handleNotice(ViewModelItem data) {

        if (EventType.NOTICE_TOP_BARS_OPENED == data.actionType) {

            SearchView searchView = rootView.findViewById(R.id.map_3d_search_field);
            View mapTypes = rootView.findViewById(R.id.map_3d_type_buttons);

            // The overlays are closed only when one of them is actually open, so a top-bar notice
            // with nothing open changes nothing.
            if ((mapTypes != null && View.VISIBLE == mapTypes.getVisibility()) || (searchView != null && !searchView.isIconified())) {
                if (mapTypes != null) {
                    mapTypes.setVisibility(View.INVISIBLE);
                }
                clearSearch();
            }

        } else if (EventType.NOTICE_DYNAMIC_POSITION_SET == data.actionType) {

            // homeMarker is null until refreshMap has run, and the resulting exception is
            // swallowed. The marker keeps its current altitude and takes the new latitude and
            // longitude.
            try {

                GeoLocation location = ((TrackSat) requireActivity()).getLocation();

                homeMarker.setPosition(Position.fromDegrees(location.latitude, location.longitude, homeMarker.getPosition().altitude));

            } catch (Exception ignored) {
            }

        } else if (EventType.NOTICE_FRAGMENT_CHANGED == data.actionType) {

            // Leaving the 3D map drops the selection and zeroes the camera's tilt and roll.
            if (data.payload.getInt("fragment_id") != R.id.menu_item_map_3d) {

                try {
                    // Both flags are true, so the selection, saved id and sheet state are dropped
                    // and the camera is levelled.
                    clearSelection(true, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (EventType.ACTION_DATA_CONFIG_CHANGE == data.actionType) {

            // refreshUi(false) rebuilds the map and may reselect the same satellite. When
            // refreshMap has already selected this placemark, the next call finds it in
            // lastPickedObject and only reselects it, without moving the camera.
            if (worldWindow != null) {
                refreshUi(false);
                if (selectedSatellite != null) {
                    worldWindController.selectObject(selectedSatellite.orbit, false);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_map_3d, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(EventViewModel.class);
        // The owner is the activity, not the view, so the observer outlives this view.
        // onDestroyView removes it explicitly.
        viewModel.actionEvents.observe(requireActivity(), new Observer<ViewModelItem>() {
            @Override
            public void onChanged(ViewModelItem stringIntegerTripleFunction) {

                // Failures in handleNotice are printed rather than thrown back into the LiveData
                // dispatch.
                try {
                    handleNotice(stringIntegerTripleFunction);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Create the World Window for the Globe

        FrameLayout globeLayout = rootView.findViewById(R.id.globe);
        GeoLocation location = ((TrackSat) requireActivity()).getLocation();

        worldWindow = new WorldWindow(getContext());

        // Layers 0 to 2 are the base imagery, and setMapType toggles them by these fixed indices.
        // They all start disabled until setMapType runs.
        worldWindow.getLayers().addLayer(0, new BackgroundLayer());
        worldWindow.getLayers().getLayer(0).setEnabled(false);

        worldWindow.getLayers().addLayer(1, new BlueMarbleLandsatLayer());
        worldWindow.getLayers().getLayer(1).setEnabled(false);

        worldWindow.getLayers().addLayer(2, new BlueMarbleLayer());
        worldWindow.getLayers().getLayer(2).setEnabled(false);

        // Pick is disabled, so a tap on the horizon or orbit line still picks the placemark
        // underneath.
        RenderableLayer placemarkers = new RenderableLayer("Horizon");
        placemarkers.setPickEnabled(false);

        placemarkers.addRenderable(horizonEllipse);
        placemarkers.addRenderable(orbitPath);

        worldWindow.getLayers().addLayer(3, placemarkers);

        placemarkLayer = new RenderableLayer("Placemarks");
        // Left pickable, so onDown's pick can return satellite and home placemarks.
        worldWindow.getLayers().addLayer(4, placemarkLayer);

        RenderableLayer labels = new RenderableLayer("Label");
        // Pick is disabled so the floating name label never hides its placemark from a tap.
        labels.setPickEnabled(false);

        labels.addRenderable(satelliteLabel);
        worldWindow.getLayers().addLayer(5, labels);

        // The bounds 500 and 500000000 are the same altitude limits used by the zoom buttons and
        // updateZoomButtons.
        double altitude = AppUtils.clamp(45000000, 500, 500000000);

        // place the camera above the user's location
        Navigator navigator = worldWindow.getNavigator();
        if (worldWindow.getGlobe() == null) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "Navigator", "setAsCamera", "missingGlobe"));
        }
        // The camera starts over the user's location. Tilt and roll are what clearSelection
        // zeroes when resetPitchHeading is true.
        navigator.setLatitude(location.latitude);
        navigator.setLongitude(location.longitude);
        navigator.setAltitude(altitude);
        navigator.setHeading(0d);
        navigator.setTilt(0d);
        navigator.setRoll(0d);

        // The window is placed inside the layout's globe frame, which sits under the map controls.
        globeLayout.addView(worldWindow);

        // Replacing the default controller routes every touch through the tap detector first.
        worldWindController = new WorldWindController();
        worldWindow.setWorldWindowController(worldWindController);

        // Later used for the label text size, marker sizes, the sheet's aspect ratio and margins;
        // setupControls depends on it being set here.
        displayMetrics = requireActivity().getResources().getDisplayMetrics();

        horizonEllipse.setEnabled(false);
        horizonEllipse.setAltitudeMode(WorldWind.CLAMP_TO_GROUND);

        ShapeAttributes horizonAttributes = horizonEllipse.getAttributes();
        horizonAttributes.setOutlineWidth(5f);
        horizonAttributes.setOutlineColor(
                new gov.nasa.worldwind.render.Color(Color.WHITE)
        );

        // fully transparent;
        gov.nasa.worldwind.render.Color noLineColor = new gov.nasa.worldwind.render.Color(Color.TRANSPARENT);
        horizonAttributes.setInteriorColor(noLineColor);

        orbitPath.setEnabled(false);

        ShapeAttributes pathAttributes = orbitPath.getAttributes();
        pathAttributes.setOutlineWidth(3f);
        pathAttributes.setOutlineColor(
                new gov.nasa.worldwind.render.Color(Color.RED)
        );

        satelliteLabel.setEnabled(false);
        TextAttributes labelAttributes = satelliteLabel.getAttributes();
        labelAttributes.setTextColor(new gov.nasa.worldwind.render.Color(Color.WHITE));
        labelAttributes.setOutlineColor(new gov.nasa.worldwind.render.Color(Color.BLACK));
        // 13 density-independent pixels; on a density-2.0 screen the text is 26 px.
        labelAttributes.setTextSize(displayMetrics.density * 13f);

        // Offsets are fractions of the text's own size. x 0.5 centres the text on its position,
        // and y -0.75 shifts it by three quarters of its height.
        Offset labelOffset = labelAttributes.getTextOffset();
        labelOffset.x = 0.5;
        labelOffset.y = -0.75;
        labelOffset.xUnits = WorldWind.OFFSET_FRACTION;
        labelOffset.yUnits = WorldWind.OFFSET_FRACTION;

        return rootView;
    }

    /**
     * Called by refreshUi and again by onResume. Each call looks the views up again and attaches
     * new click listeners.
     */
    public final void setupControls() {

        // Height over width. A 1080x2400 screen gives 2.22, so the info button half-expands the
        // sheet; 2400x1080 gives 0.45 and expands it fully.
        float ratio = displayMetrics.heightPixels / (float) displayMetrics.widthPixels;
        final ImageView satInfoBtn = rootView.findViewById(R.id.satInfo);

        bottomSheet = BottomSheetBehavior.from(rootView.findViewById(R.id.bottomSheetMap));
        // Hideable is set before the restore below, so a saved STATE_HIDDEN can be applied.
        bottomSheet.setHideable(true);
        bottomSheet.setGestureInsetBottomIgnored(true);

        // Only positive saved states are applied. A state the behavior rejects throws
        // IllegalArgumentException, which is printed, and the sheet stays as it is.
        if (bottomSheetState > 0) {
            try {
                bottomSheet.setState(bottomSheetState);
                satInfoBtn.setVisibility(
                        (BottomSheetBehavior.STATE_EXPANDED == bottomSheetState || BottomSheetBehavior.STATE_HALF_EXPANDED == bottomSheetState) ? View.GONE : View.VISIBLE
                );
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        satInfoBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        try {

                            // Toggles the sheet: anything short of expanded or half-expanded opens
                            // it, and an open sheet collapses.
                            if (BottomSheetBehavior.STATE_EXPANDED != bottomSheet.getState() && BottomSheetBehavior.STATE_HALF_EXPANDED != bottomSheet.getState()) {
                                bottomSheet.setState(
                                        ratio < 1 ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HALF_EXPANDED
                                );
                            } else {
                                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        bottomSheet.addBottomSheetCallback(

                new BottomSheetBehavior.BottomSheetCallback() {

                    @Override
                    public void onStateChanged(View button, int newState) {

                        // A half-expanded or dragging sheet leaves the button as it was; only full
                        // expansion hides it.
                        if (BottomSheetBehavior.STATE_EXPANDED == newState) {

                            satInfoBtn.setVisibility(View.GONE);

                        } else if (BottomSheetBehavior.STATE_COLLAPSED == newState || BottomSheetBehavior.STATE_HIDDEN == newState) {
                            satInfoBtn.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                    }
                }

        );


        // This button opens the map-type panel and first closes any open search, so the two
        // overlays never show together.
        ImageView satellites = rootView.findViewById(R.id.map_3d_type_FAB);

        satellites.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        clearSearch();
                        rootView.findViewById(R.id.map_3d_type_buttons).setVisibility(View.VISIBLE);
                    }
                }
        );

        final ImageButton satelliteButton = rootView.findViewById(R.id.map_3d_type_satellite);
        final ImageButton terrainButton = rootView.findViewById(R.id.map_3d_type_terrain);
        // Map types are stored as 2 for satellite imagery and 3 for terrain, and only the matching
        // button starts selected.
        satelliteButton.setSelected(mapPreferences.map3dType == 2);

        satelliteButton.setOnClickListener(

                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        satelliteButton.setSelected(true);
                        terrainButton.setSelected(false);
                        setMapType(2);
                    }
                }
        );

        terrainButton.setSelected(mapPreferences.map3dType == 3);

        terrainButton.setOnClickListener(

                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        satelliteButton.setSelected(false);
                        terrainButton.setSelected(true);
                        setMapType(3);
                    }
                }
        );

        // search more details on the web
        ImageView findMore = rootView.findViewById(R.id.findMore);
        findMore.setOnClickListener(

                new View.OnClickListener() {
                    public void onClick(View v) {
                        openWebSearch();
                    }
                });

        // toggle favorite satellite
        ImageView addFav = rootView.findViewById(R.id.favorite);
        // The favorite button writes to Room, so the work runs on the database executor, and
        // toggleFavorite posts its UI updates back itself.
        addFav.setOnClickListener(

                new View.OnClickListener() {
                    public void onClick(View v) {

                        AppDatabase.executor.execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleFavorite();
                                    }
                                }
                        );
                    }
                });


        ImageView map_sat_info_btn = rootView.findViewById(R.id.map_left_control_sat_info);
        map_sat_info_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            showSatInfoDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        ((TrackSat) requireContext()).satInfoPanel.findMoreAction = new EventListener() {
            @Override
            public void onEvent(DetailRow row) {

                openWebSearch();
            }
        };

        ((TrackSat) requireContext()).satInfoPanel.favoriteAction = new EventListener() {
            @Override
            public void onEvent(DetailRow row) {

                AppDatabase.executor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    toggleFavorite();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
            }
        };

        ImageView map_side_control_center_btn = rootView.findViewById(R.id.map_left_control_center);
        map_side_control_center_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Centring keeps the current altitude, and the redraw is requested here
                        // because centerOnSatellite does not request one.
                        if (selectedSatellite != null && worldWindow != null) {
                            centerOnSatellite();
                            worldWindow.requestRedraw();
                        }
                    }
                }
        );

        ImageView zoomInBtn = rootView.findViewById(R.id.map_3d_zoom_in);
        ImageView zoomOutBtn = rootView.findViewById(R.id.map_3d_zoom_out);

        zoomInBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (worldWindow != null) {

                            // Each tap moves the altitude by a third, so in and out do not cancel:
                            // 45,000,000 goes to 30,150,000 in, and 30,150,000 goes to 40,099,500
                            // out. The 500 check runs before the step, so it can end below 500 (600
                            // becomes 402).
                            if (worldWindow.getNavigator().getAltitude() > 500) {

                                worldWindow.getNavigator().setAltitude(worldWindow.getNavigator().getAltitude() - worldWindow.getNavigator().getAltitude() * 0.33);
                                worldWindow.requestRedraw();
                            }

                            // Runs even when no step was taken, so the buttons' alpha always
                            // matches the current altitude.
                            updateZoomButtons();
                        }
                    }
                }
        );

        zoomOutBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Checked before the step as well, so it can pass 500000000 (400,000,000
                        // becomes 532,000,000).
                        if (worldWindow != null && worldWindow.getNavigator().getAltitude() < 500000000) {

                            worldWindow.getNavigator().setAltitude(worldWindow.getNavigator().getAltitude() + worldWindow.getNavigator().getAltitude() * 0.33);
                            worldWindow.requestRedraw();
                        }

                        updateZoomButtons();
                    }
                }
        );
    }

    /**
     * Must run off the main thread, since it calls the Room DAO directly. It deletes the selected
     * satellite's favorite if stored, or inserts it otherwise, logs the change, updates the icon
     * and list, and finally refreshes the map on the UI thread.
     */
    public void toggleFavorite() {

        FavoriteDao favoritesModel = AppDatabase.getInstance(getContext()).favoriteDao();
        boolean removed = false;

        if (selectedSatellite != null) {

            int[] exists = {selectedSatellite.info.id};
            List<Favorite> satellites = favoritesModel.getFavoritesByIds(exists);

            // A non-empty result means the id is already stored, so this tap removes it.
            if (satellites.size() > 0) {
                // exists, remove
                favoritesModel.deleteById(selectedSatellite.info.id);
                selectedSatellite.favorite = false;

                Bundle analyticsPayload = new Bundle();
                analyticsPayload.putInt("item_id", selectedSatellite.info.id);
                analyticsPayload.putString("item_name", selectedSatellite.info.name);
                analyticsPayload.putString("content_type", "map-favorite-remove");
                analyticsPayload.putString("value", selectedSatellite.info.name);

                ((TrackSat) requireContext()).analytics.logEvent("select_content", analyticsPayload);

                updateFavoriteIcon(R.drawable.ic_baseline_star_outline_24, true);
                removed = true;
            }
        }

        // add

        if (!removed && selectedSatellite != null) {

            Favorite satellite = new Favorite();
            satellite.id = selectedSatellite.info.id;
            satellite.name = selectedSatellite.info.name;

            favoritesModel.insertAll(satellite);
            selectedSatellite.favorite = true;

            Bundle analyticsPayload = new Bundle();
            analyticsPayload.putInt("item_id", selectedSatellite.info.id);
            analyticsPayload.putString("item_name", selectedSatellite.info.name);
            analyticsPayload.putString("content_type", "map-favorite-save");
            analyticsPayload.putString("value", selectedSatellite.info.name);

            ((TrackSat) requireContext()).analytics.logEvent("select_content", analyticsPayload);

            updateFavoriteIcon(R.drawable.ic_baseline_star_24_white, true);
        }

        // refreshUi(false) keeps selectedStationId, so refreshMap finds and reselects the same
        // satellite after the rebuild.
        requireActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        refreshUi(false);
                    }
                }
        );
    }

    /**
     * Type 2 enables the background and Landsat layers and hides layer 2. Any other value, 3
     * included, shows only layer 2. The value is then persisted, even when it is the one just read
     * from the preferences.
     */
    public final void setMapType(int mapType) {

        if (mapType != 2) {
            if (mapType == 3) {
                worldWindow.getLayers().getLayer(0).setEnabled(false);
                worldWindow.getLayers().getLayer(1).setEnabled(false);
                worldWindow.getLayers().getLayer(2).setEnabled(true);
            }
            worldWindow.getLayers().getLayer(0).setEnabled(false);
            worldWindow.getLayers().getLayer(1).setEnabled(false);
            worldWindow.getLayers().getLayer(2).setEnabled(true);
        } else {
            worldWindow.getLayers().getLayer(0).setEnabled(true);
            worldWindow.getLayers().getLayer(1).setEnabled(true);
            worldWindow.getLayers().getLayer(2).setEnabled(false);
        }

        worldWindow.requestRedraw();
        mapPreferences.saveInt("MAP_3D_TYPE_KEY", mapType);
    }

    /**
     * Does nothing with no selection. Otherwise it opens a browser search for the name, a plus
     * sign and the id; name X with id 42 gives the query X+42.
     */
    public void openWebSearch() {

        if (selectedSatellite != null) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(
                            "https://www.google.com/search?q="
                                    + selectedSatellite.info.name
                                    + "+"
                                    + selectedSatellite.info.id
                    )
            );

            startActivity(browserIntent);
        }
    }

    /**
     * Always hides the horizon and orbit and blanks the info labels. clearData also drops the
     * selection, the saved station id and the sheet state, and shows the empty-sheet message;
     * without it, selectedSatellite survives for reselection. resetPitchHeading zeroes only roll
     * and tilt, leaving the position and altitude alone.
     */
    public void clearSelection(boolean resetPitchHeading, boolean clearData) {

        if (horizonEllipse != null) {
            horizonEllipse.setEnabled(false);
        }

        if (orbitPath != null) {
            orbitPath.setEnabled(false);
        }

        if (requireActivity().findViewById(R.id.satNameLabel) != null) {
            // Blanking the labels also shows the sheet content, so the clearData branch below must
            // run afterwards to swap in the empty message.
            updateInfoLabels(null);
        }

        if (clearData) {

            bottomSheetState = 0;

            // The label and controls are hidden only if something was selected, before the
            // reference is dropped.
            if (null != selectedSatellite) {

                satelliteLabel.setEnabled(false);
                setControlsVisibility(View.INVISIBLE);

                selectedSatellite = null;
            }

            if (rootView != null) {
                rootView.findViewById(R.id.bottomSheetMapContent).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.bottomSheetMapMessage).setVisibility(View.VISIBLE);

                ImageView fl = rootView.findViewById(R.id.findMore);
                if (fl != null) {
                    fl.setVisibility(View.GONE);
                }

                ImageView fv = rootView.findViewById(R.id.favorite);
                if (fv != null) {
                    fv.setVisibility(View.GONE);
                }

                ImageView sc = rootView.findViewById(R.id.shareScreen);
                if (sc != null) {
                    sc.setVisibility(View.GONE);
                }
            }

            // Resetting the id stops the next refreshMap from restoring this satellite.
            selectedStationId = 0;
        }

        if (worldWindow != null && resetPitchHeading) {
            Navigator navigator = worldWindow.getNavigator();
            navigator.setRoll(0d);
            navigator.setTilt(0d);

            worldWindow.requestRedraw();
        }
    }

    /**
     * A tap while the map-type buttons or search are open only closes them and reselects the
     * current satellite. With nothing open, the selection is cleared and the camera's tilt and roll
     * are kept.
     */
    public void dismissOverlays() {

        View mapTypes = null;
        SearchView searchView = null;

        if (rootView != null) {
            mapTypes = rootView.findViewById(R.id.map_3d_type_buttons);
            searchView = rootView.findViewById(R.id.map_3d_search_field);
        }

        if ((mapTypes != null && View.VISIBLE == mapTypes.getVisibility()) || (searchView != null && !searchView.isIconified())) {
            if (mapTypes != null) {
                mapTypes.setVisibility(View.INVISIBLE);
            }
            clearSearch();

            if (selectedSatellite != null) {
                // The current satellite is already lastPickedObject, so this takes handleTap's
                // reselect branch and does not move the camera.
                worldWindController.selectObject(selectedSatellite.orbit, true);
            }

        } else {
            clearSelection(false, true);
        }
    }

    /**
     * Only satellite placemarks carry a "tag". The home marker has none, so tapping it behaves
     * like tapping empty globe.
     */
    public void selectPlacemark(Placemark selected, boolean updateWeb) {

        Integer tag = (Integer) selected.getUserProperty("tag");

        if (tag != null) {

            // The tag must index the current satelliteList; refreshMap always rebuilds the
            // placemarks and the list together.
            selectedSatellite = satelliteList.get(tag.intValue());
            selectedStationId = selectedSatellite.info.id;
            updateHorizon();
            // Passing 0 satisfies updateOrbitPath's every-120th-tick check, so the orbit is drawn
            // immediately.
            updateOrbitPath(selectedSatellite, 0);

            rootView.findViewById(R.id.findMore).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.favorite).setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                rootView.findViewById(R.id.shareScreen).setVisibility(View.VISIBLE);
            }

            // The favorite lookup runs on the database executor; updateFavoriteIcon posts the icon
            // change back to the UI thread without re-sorting the list.
            AppDatabase.executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {

                            try {

                                FavoriteDao favoritesModel = AppDatabase.getInstance(getContext()).favoriteDao();

                                int[] ids = favoritesModel.getAllIds();

                                boolean isFavorite = (AppUtils.indexOfValue(ids, selectedSatellite.info.id) > -1);

                                updateFavoriteIcon(
                                        isFavorite ? R.drawable.ic_baseline_star_24_white : R.drawable.ic_baseline_star_outline_24,
                                        false
                                );

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            setControlsVisibility(View.VISIBLE);

            // updateWeb is true for user taps and searches; restorations pass false and are not
            // logged.
            if (updateWeb) {

                Bundle analyticsPayload = new Bundle();
                analyticsPayload.putInt("item_id", selectedSatellite.info.id);
                analyticsPayload.putString("item_name", selectedSatellite.info.name);
                analyticsPayload.putString("content_type", "map-3d-placemark");
                analyticsPayload.putString("value", selectedSatellite.info.name);

                ((TrackSat) requireContext()).analytics.logEvent("select_content", analyticsPayload);
            }

        } else {
            dismissOverlays();
        }

        // The map-type panel is closed on every call, whichever branch ran.
        View mapTypes = rootView.findViewById(R.id.map_3d_type_buttons);

        if (View.VISIBLE == mapTypes.getVisibility()) {
            mapTypes.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs a non-null selectedSatellite; showSatInfoDialog calls it only with a non-empty list of
     * detail rows for that satellite.
     */
    public void openSatInfoPage(final List extra) {

        ((TrackSat) requireContext()).satInfoPanel.activity.findViewById(R.id.satInfoHolder).setVisibility(View.VISIBLE);
        ((TrackSat) requireContext()).satInfoPanel.show(
                new DetailRow(
                        selectedSatellite.info.name,
                        "" + selectedSatellite.info.id
                ),
                extra,
                selectedSatellite.favorite
        );

        Bundle analyticsPayload = new Bundle();
        analyticsPayload.putInt("item_id", selectedSatellite.info.id);
        analyticsPayload.putString("item_name", selectedSatellite.info.name);
        analyticsPayload.putString("content_type", "map-sat-info-page-open");
        analyticsPayload.putString("value", selectedSatellite.info.name);

        ((TrackSat) requireContext()).analytics.logEvent("select_content", analyticsPayload);
    }

    /**
     * Queries the info database on its executor and hops back to the UI thread to either open the
     * panel or show a toast when there are no rows.
     */
    public final void showSatInfoDialog() {

        if (selectedSatellite != null) {

            AppDatabaseSatInfo.executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {

                            // Re-checked because the selection can be cleared between posting this
                            // task and running it.
                            if (selectedSatellite != null) {

                                final List info = AppDatabaseSatInfo.getInstance(requireContext()).satelliteInfoDao().getDetailRows(selectedSatellite.info.id);

                                requireActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {

                                                    if (info.size() > 0) {

                                                        openSatInfoPage(info);

                                                    } else {

                                                        Toast.makeText(
                                                                requireContext(),
                                                                "There isn't available data for this satellite: " + selectedSatellite.info.name,
                                                                Toast.LENGTH_LONG
                                                        ).show();

                                                        Bundle analyticsPayload = new Bundle();
                                                        analyticsPayload.putInt("item_id", selectedSatellite.info.id);
                                                        analyticsPayload.putString("item_name", selectedSatellite.info.name);
                                                        analyticsPayload.putString("content_type", "map-sat-info-no-data");
                                                        analyticsPayload.putString("value", selectedSatellite.info.name);

                                                        ((TrackSat) requireContext()).analytics.logEvent("select_content", analyticsPayload);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                        }
                                );
                            }
                        }
                    }
            );

        } else {
            Toast.makeText(
                    requireContext(),
                    "Please select at least one satellite station.",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    public final void updateInfoLabels(SatelliteListItem satellite) {

        // A null satellite blanks every field. The revolutions field is 24 hours divided by the
        // period in hours: a 5400 s period is 1.5 h, which gives 16.00. Missing views throw
        // NullPointerException, which is printed.
        try {

            ((TextView) requireActivity().findViewById(R.id.satNameLabel)).setText(
                    satellite != null ? getString(R.string.map_msg1, satellite.orbit.getDisplayName()) : ""
            );

            ((TextView) requireActivity().findViewById(R.id.satAltValue)).setText(
                    (satellite != null) ? String.format(Locale.getDefault(), "%.2f", satellite.altitude) + "km" : ""
            );

            ((TextView) requireActivity().findViewById(R.id.satVelocityValue)).setText(
                    (satellite != null) ? String.format(Locale.getDefault(), "%.2f", satellite.speed) + "km/s" : ""
            );

            ((TextView) requireActivity().findViewById(R.id.satLatLngValue)).setText(
                    (satellite != null) ? String.format(Locale.getDefault(), "%.3f", satellite.position.latitude) + " " + String.format(Locale.getDefault(), "%.3f", satellite.position.longitude) : ""
            );

            ((TextView) requireActivity().findViewById(R.id.satPeriodValue)).setText(
                    (satellite != null) ? AppUtils.formatDuration(satellite.period) : ""
            );

            ((TextView) requireActivity().findViewById(R.id.satIntYearValue)).setText(
                    (satellite != null) ? satellite.info.intlDesignator : ""
            );

            ((TextView) requireActivity().findViewById(R.id.satTrackPerigeeValue)).setText(
                    (satellite != null) ? String.format(Locale.getDefault(), "%.2f", satellite.range) + "km" : ""
            );

            ((TextView) requireActivity().findViewById(R.id.satTrackApogeeValue)).setText(
                    (satellite != null) ? String.format(Locale.getDefault(), "%.2f", satellite.elevation) + "km" : ""
            );

            ((TextView) requireActivity().findViewById(R.id.satTrackInclinationValue)).setText(
                    (satellite != null) ? String.format(Locale.getDefault(), "%.2f", satellite.info.inclination) + "°" : ""
            );

            ((TextView) requireActivity().findViewById(R.id.satTrackRevolutionValue)).setText(
                    (satellite != null) ? "" + String.format(Locale.getDefault(), "%.2f", (24d / ((satellite.period / 60d) / 60d))) : ""
            );

            rootView.findViewById(R.id.bottomSheetMapContent).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.bottomSheetMapMessage).setVisibility(View.INVISIBLE);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    // moves the name label onto the satellite's placemark
    public void updateInfoLabelsHelper(SatelliteListItem satellite) {

        // Throws if the placemark has no position, before the label is shown.
        satelliteLabel.setText(satellite.info.name);

        Position labelPosition = satellite.orbit.getPosition();
        if (labelPosition == null) {
            throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "Text", "setPosition", "missingPosition"));
        }

        // The label is enabled only once it has a position. clearSelection disables it again when
        // a selection is dropped.
        satelliteLabel.setPosition(labelPosition);
        satelliteLabel.setEnabled(true);
    }

    /**
     * Moves only the two values that onCreateView set from latitude and longitude. The altitude is
     * kept, so the zoom does not change. Callers trigger worldWindow.requestRedraw() themselves.
     */
    public final void centerOnSatellite() {

        if (selectedSatellite != null && worldWindow != null) {

            Navigator navigator = worldWindow.getNavigator();

            navigator.setLatitude(selectedSatellite.orbit.getPosition().latitude);
            navigator.setLongitude(selectedSatellite.orbit.getPosition().longitude);
        }
    }

    /**
     * Requires a selection, and nothing changes while horizonEnabled is off. The radius grows with
     * the square root of altitude: 400 km gives sqrt(400,000 × 12.756) × 1000 ≈ 2,258,850, and
     * 1600 km doubles that. Both radii get the same value.
     */
    public final void updateHorizon() {

        if (mapPreferences.horizonEnabled) {

            double radius = selectedSatellite.altitude * 1000;
            radius = Math.sqrt(radius * 12.756);
            radius = radius * 1000;

            Position center = selectedSatellite.orbit.getPosition();
            // The ellipse copies the centre.
            horizonEllipse.setCenter(center);

            if (radius < 0.0) {
                throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "Ellipse", "setMajorRadius", "invalidRadius"));
            }
            horizonEllipse.setMajorRadius(radius);

            if (radius < 0.0) {
                throw new IllegalArgumentException(Logger.logMessage(Logger.ERROR, "Ellipse", "setMinorRadius", "invalidRadius"));
            }
            horizonEllipse.setMinorRadius(radius);

            // Enabling happens after both radii are set, so the ellipse never shows with stale
            // radii. clearSelection hides it again.
            horizonEllipse.setEnabled(true);
        }
    }

    /**
     * Redraws the selected satellite's track as a path of predicted positions. The timer passes
     * its tick count; selection passes 0 to force a redraw.
     */
    public final void updateOrbitPath(SatelliteListItem predicted, int cyclesSinceStart) {

        // only every 120th tick
        if (cyclesSinceStart % 120 != 0) {
            // The early return leaves the path exactly as last drawn, enabled or not.
            return;
        }

        if (mapPreferences.orbitLineEnabled) {

            // time between two path points: one orbital period split into 180 steps
            double timeStepMs = predicted.period * 1000.0 / 180.0;

            Date mom = new Date();
            ArrayList<Position> path = new ArrayList<>();
            // With the default length 1, this gives 181, and the loop from -2 to 181 yields 184
            // points from two steps before now to just past one period ahead. A length of 0.5
            // gives 91.
            int trajectoryLength = (int) (Float.parseFloat(
                    config.properties.getProperty(
                            "ORBIT_PATH_LENGTH",
                            "1"
                    )
            ) * 180.0F) + 1;

            for (int a = -2; a <= trajectoryLength; a++) {

                // interpolate position for shifted date
                Date block = new Date((long) (a * timeStepMs + mom.getTime()));

                Satellite b = predicted.info;
                OrbitPredictor iSst = predicted.source;
                // A throwaway item built from the same Satellite and predictor, used only to read
                // one predicted position.
                SatelliteListItem c = new SatelliteListItem(b, iSst);
                OrbitPredictor iSton = c.source;

                iSton.predict(
                        ((TrackSat) requireActivity()).getLocation(),
                        block
                );

                c.updatePosition();

                path.add(
                        Position.fromDegrees(
                                c.position.latitude,
                                c.position.longitude,
                                c.altitude * 1000
                        )
                );
            }

            orbitPath.setPositions(path);
            orbitPath.setEnabled(true);
        }
    }

    /**
     * Rebuilds every placemark from scratch, restores the saved selection, and updates the
     * data-source label. When worldWindow is null, the old satelliteList is kept for the restore
     * loop.
     */
    public void refreshMap() {

        if (worldWindow != null) {

            placemarkLayer.clearRenderables();
            GeoLocation location = ((TrackSat) requireActivity()).getLocation();
            Position position = Position.fromDegrees(location.latitude, location.longitude, 0);

            // home icon

            Drawable homeDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_my_location_24_theme, null);
            int homeTint = Color.parseColor("#CC0000");

            // The drawable is rasterised at its intrinsic size and then scaled to 40%; a 96 px
            // icon becomes 38 px after int truncation.
            Bitmap homePin = Bitmap.createBitmap(homeDrawable.getIntrinsicWidth(), homeDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(homePin);
            homeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            DrawableCompat.setTint(homeDrawable, homeTint);
            if (homeTint != 0) {
                DrawableCompat.setTint(homeDrawable, homeTint);
            }
            homeDrawable.draw(canvas);

            ImageSource homeMark = ImageSource.fromBitmap(
                    Bitmap.createScaledBitmap(homePin,
                            (int) (homePin.getWidth() * 0.4F),
                            (int) (homePin.getHeight() * 0.4F),
                            false
                    )
            );

            PlacemarkAttributes homePlacemarkAttributes = new PlacemarkAttributes();
            homePlacemarkAttributes.setImageSource(homeMark);
            homePlacemarkAttributes.setImageOffset(Offset.center());

            homeMarker = new Placemark(position, homePlacemarkAttributes, "Home");
            placemarkLayer.addRenderable(homeMarker);

            // satellite markers

            Bitmap issBitmap = iconFactory.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_iss_plain, null),
                    (int) (displayMetrics.density * 1.1 * Integer.parseInt(config.properties.getProperty("MARKER_WIDTH", "22"))),
                    (int) (displayMetrics.density * 1.1 * Integer.parseInt(config.properties.getProperty("MARKER_HEIGHT", "22")))
            );

            Bitmap satBitmap = iconFactory.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sat_plain, null),
                    (int) (displayMetrics.density * 0.8 * Integer.parseInt(config.properties.getProperty("MARKER_WIDTH", "22"))),
                    (int) (displayMetrics.density * 0.8 * Integer.parseInt(config.properties.getProperty("MARKER_HEIGHT", "22")))
            );

            // A fresh list, so indices restart at 0 and match the tags assigned below.
            satelliteList = new ArrayList<>();

            if ((satellites == null || satellites.size() < 1)) {
                satellites = (((TrackSat) requireActivity()).satellites != null) ? ((TrackSat) requireActivity()).satellites : new ArrayList<Satellite>();
            }

            for (int n = 0; n < satellites.size(); n++) {

                Satellite predicted = satellites.get(n);
                OrbitPredictor predictor = OrbitPredictors.create(predicted);

                // New placemarks sit at 0,0 until the timer's first tick, about 100 ms after
                // resume, or until the selected one is predicted below.
                Position satPosition = Position.fromDegrees(0, 0, 0);

                // Only a satellite named exactly "ISS (ZARYA)" gets the larger icon.
                ImageSource satelliteMark = ImageSource.fromBitmap(
                        predicted.name.equals("ISS (ZARYA)") ? issBitmap : satBitmap
                );

                PlacemarkAttributes placemarkAttributes = new PlacemarkAttributes();
                placemarkAttributes.setImageSource(satelliteMark);
                placemarkAttributes.setImageOffset(Offset.center());

                Placemark placemarker = new Placemark(satPosition, placemarkAttributes, predicted.name);

                SatelliteListItem satelliteWrapper = new SatelliteListItem(predicted, placemarker, predictor);

                //highlighted attributes
                PlacemarkAttributes highlightAttrs = new PlacemarkAttributes(satelliteWrapper.orbit.getAttributes());
                highlightAttrs.setImageScale(1.2);
                highlightAttrs.setImageColor(new gov.nasa.worldwind.render.Color(Color.GREEN));
                satelliteWrapper.orbit.setHighlightAttributes(highlightAttrs);

                // attach index info to the placemarkers

                Integer wrappedNumRenderable = n;
                // The boxed loop index is the lookup key selectPlacemark uses into satelliteList.
                satelliteWrapper.orbit.putUserProperty("tag", wrappedNumRenderable);

                Integer satID = satelliteWrapper.info.id;

                satelliteWrapper.orbit.putUserProperty("id", satID);

                placemarkLayer.addRenderable(satelliteWrapper.orbit);
                satelliteList.add(satelliteWrapper);
            }
        }

        // restore the previously selected satellite

        for (SatelliteListItem satellite : satelliteList) {

            // selectedStationId is set from saved state and by selectPlacemark, and is reset to 0
            // by clearSelection.
            if (selectedStationId == satellite.info.id) {

                // Highlighting here marks the restored satellite before selectObject runs.
                satellite.orbit.setHighlighted(true);
                selectedSatellite = satellite;
                break;
            }
        }

        if (selectedSatellite != null) {

            rootView.findViewById(R.id.findMore).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.favorite).setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                rootView.findViewById(R.id.shareScreen).setVisibility(View.VISIBLE);
            }

            // The selected satellite is predicted now, so the camera centres on a real position
            // instead of 0,0.
            selectedSatellite.source.predict(
                    ((TrackSat) requireActivity()).getLocation(),
                    new Date()
            );

            selectedSatellite.updatePosition();

            selectedSatellite.orbit.setPosition(
                    Position.fromDegrees(
                            selectedSatellite.position.latitude,
                            selectedSatellite.position.longitude,
                            selectedSatellite.altitude * 1000
                    )
            );

            // Without analytics. A different placemark than lastPickedObject also recentres the
            // camera and may raise the altitude.
            worldWindController.selectObject(selectedSatellite.orbit, false);
            centerOnSatellite();

            setControlsVisibility(View.VISIBLE);
            if (satInfoPageState == View.VISIBLE) {
                try {
                    showSatInfoDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reopened once; later refreshes leave the panel as the user left it.
                satInfoPageState = -1;
            }

            if (null != worldWindow) {
                worldWindow.requestRedraw();
            }
        }

        // update data source name on map
        if (null != mapPreferences && mapPreferences.dataSourceLabelEnabled) {

            // Values and names are parallel arrays. The favorites entry is inserted at index 0 in
            // both to keep them aligned: values [a,b] and names [A,B] become [favorites,a,b] and
            // [My favorites,A,B], so source b shows B.
            List<String> keys = Arrays.asList(getResources().getStringArray(R.array.data_sources_values));
            List<String> options = new ArrayList<>(keys);

            List<String> labels = Arrays.asList(getResources().getStringArray(R.array.data_sources_names));
            List<String> optionVals = new ArrayList<>(labels);

            String favDbItem = config.properties.getProperty("FAVORITES_LABEL", "favorites");
            options.add(0, favDbItem);
            optionVals.add(0, "My " + favDbItem);

            String currentVal = mapPreferences.dataSource;

            // An unknown data source leaves the label as it was.
            if (null != rootView && options.contains(currentVal)) {

                String label = optionVals.get(options.indexOf(currentVal));
                TextView sourceLabel = rootView.findViewById(R.id.data_source_label);

                if (null != sourceLabel) {

                    sourceLabel.setText(
                            getString(R.string.main_data_source_label, label)
                    );

                    sourceLabel.setVisibility(View.VISIBLE);
                }
            }

        } else {
            try {
                // With the label disabled, or with no preferences, the label is hidden; a missing
                // view only prints the exception.
                rootView.findViewById(R.id.data_source_label).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alpha 0.4 marks a button whose limit is reached, meaning the altitude at or below 500, or at
     * or above 500000000; otherwise alpha is 0.75.
     */
    public void updateZoomButtons() {

        if (worldWindow != null) {

            try {

                ImageView zoomInBtn = rootView.findViewById(R.id.map_3d_zoom_in);
                ImageView zoomOutBtn = rootView.findViewById(R.id.map_3d_zoom_out);

                // The thresholds are the ones the zoom listeners check before stepping, so the
                // dimmed state matches when a tap will do nothing.
                zoomInBtn.setAlpha(worldWindow.getNavigator().getAltitude() > 500 ? 0.75f : 0.4f);
                zoomOutBtn.setAlpha(worldWindow.getNavigator().getAltitude() < 500000000 ? 0.75f : 0.4f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearSearch() {

        SearchView searchView = null;

        if (rootView != null) {
            searchView = rootView.findViewById(R.id.map_3d_search_field);
        }

        if (searchView != null) {
            // Clear query
            searchView.setQuery(null, false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
    }

    /**
     * Called on every refreshUi, after refreshMap, since the adapter is built over a copy of the
     * new satelliteList. The listeners below are re-attached each time.
     */
    public final void setupSearch() {

        final SearchView searchView = rootView.findViewById(R.id.map_3d_search_field);

        final FrameLayout searchHolder = rootView.findViewById(R.id.map_3d_search_holder);
        final ListView searchList = requireActivity().findViewById(R.id.search_items);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchHolder.getLayoutParams();

        searchView.setQueryHint(
                getString(R.string.map_search_hint, satelliteList.size())
        );

        ArrayList<SatelliteListItem> sortedList = new ArrayList<>(satelliteList);
        satelliteAdapter = new SatelliteSearchAdapter(requireActivity(), sortedList);
        searchList.setAdapter(satelliteAdapter);

        // 0xBF is 191 of 255, about 75% opaque while collapsed; opening raises it to 0xFF.
        searchHolder.getBackground().setAlpha(0xBF);

        // Marks favorites on the database executor, then updateFavoriteIcon(0, true) re-sorts the
        // list on the UI thread; resId 0 leaves the star icon alone.
        AppDatabase.executor.execute(

                new Runnable() {
                    @Override
                    public void run() {

                        for (int a = 0; a < satelliteAdapter.getCount(); a++) {

                            SatelliteListItem item = satelliteAdapter.getItem(a);

                            if (item != null) {
                                int id = item.info.id;
                                if (AppUtils.indexOfValue(
                                        AppDatabase.getInstance(getContext()).favoriteDao().getAllIds(),
                                        id
                                ) > (-1)) {
                                    item.favorite = true;
                                }
                            }
                        }

                        updateFavoriteIcon(0, true);
                    }
                }
        );

        searchView.setOnSearchClickListener(

                new SearchOpenListener(this, searchHolder, searchList, params)
        );

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {

                // Shrinks the holder back to 40 dp, 80 px on a density-2.0 screen, over 300 ms,
                // and hides the results list at once.
                Animation a = new ResizeAnimation(searchHolder, (int) (displayMetrics.density * 40));
                a.setDuration(300);

                searchHolder.startAnimation(a);
                searchHolder.getBackground().setAlpha(0xBF);
                searchList.setVisibility(View.GONE);

                // Returning false lets the SearchView do its own clearing and collapsing as well.
                return false;
            }
        });

        searchList.setOnItemClickListener(

                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            final AdapterView<?> parent,
                            View item,
                            final int elementPosition,
                            final long id) {

                        SatelliteListItem itemAt = (SatelliteListItem) searchList.getItemAtPosition(elementPosition);

                        if (itemAt != null) {

                            searchView.setQuery(null, false);
                            searchView.clearFocus();
                            searchView.setIconified(true);

                            // Selecting the placemark sets selectedSatellite through
                            // selectPlacemark, which the analytics payload below reads.
                            worldWindController.selectObject(itemAt.orbit, true);

                            Bundle analyticsPayload = new Bundle();
                            analyticsPayload.putInt("item_id", selectedSatellite.info.id);
                            analyticsPayload.putString("item_name", selectedSatellite.info.name);
                            analyticsPayload.putString("content_type", "map-3d-search-item");
                            analyticsPayload.putString("value", selectedSatellite.info.name);

                            ((TrackSat) requireContext()).analytics.logEvent("select_content", analyticsPayload);
                        }
                    }
                }
        );

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        // Surrounding spaces are trimmed before filtering; returning false leaves
                        // the default handling in place.
                        satelliteAdapter.getFilter().filter(newText.trim());
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                }
        );
    }

    /**
     * Safe to call from the executors, since all work is posted to the UI thread. A resId of 0
     * skips the icon, and updateList re-sorts the search adapter with its own comparator.
     */
    public final void updateFavoriteIcon(final int resId, final boolean updateList) {

        if (getActivity() != null) {

            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (0 != resId && rootView != null) {

                                ImageView resetBtn = rootView.findViewById(R.id.favorite);
                                if (resetBtn != null) {
                                    resetBtn.setImageResource(resId);
                                }
                            }

                            if (updateList) {

                                satelliteAdapter.sort(satelliteAdapter.comparator);
                                satelliteAdapter.notifyDataSetChanged();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Order matters: controls first, then the map rebuild, then search, which reads the rebuilt
     * satelliteList. A soft reset keeps overlays and camera tilt as they are.
     */
    public final void refreshUi(boolean softReset) {

        if (!softReset) {
            clearSelection(true, false);
        }

        setupControls();
        refreshMap();

        try {
            setupSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gestureStateChanged(MotionEvent event, GestureRecognizer recognizer) {
    }

    /**
     * Writes the three keys onActivityCreated reads. The station id is written only when something
     * is selected.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (selectedSatellite != null) {
            outState.putInt("selStationID", selectedSatellite.info.id);
        }

        if (rootView != null) {
            bottomSheet = BottomSheetBehavior.from(rootView.findViewById(R.id.bottomSheetMap));
            outState.putInt("bottomSheetState", bottomSheet.getState());

            View satInfoHolder = requireActivity().findViewById(R.id.satInfoHolder);
            // The raw visibility is saved, and only View.VISIBLE makes refreshMap reopen the
            // panel.
            outState.putInt("satInfoPageState", satInfoHolder.getVisibility());
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the activity-held actions and observers that reference this fragment's view.
        super.onDestroyView();

        ((TrackSat) requireContext()).satInfoPanel.findMoreAction = null;
        ((TrackSat) requireContext()).satInfoPanel.favoriteAction = null;

        viewModel.actionEvents.removeObservers(requireActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newOptions) {
        super.onConfigurationChanged(newOptions);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Rendering pauses and the timer stops. A cancelled Timer cannot be reused, so onResume
        // builds a new one.
        worldWindow.onPause();

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        worldWindow.onResume();

        // panel background
        ConstraintLayout panel = rootView.findViewById(R.id.bottomSheetMap);
        if (panel != null) {
            Drawable drawable = ResourcesCompat.getDrawable(requireActivity().getResources(), R.drawable.bg_gradient_270, null);
            panel.setBackground(drawable);
        }

        if (null != satellites) {
            // Sorts by the natural order of Satellite. Existing placemarks keep their order until
            // the next refreshMap.
            Collections.sort((List<Satellite>) satellites);
        }

        DrawerLayout drawerLayout = requireActivity().findViewById(R.id.drawer_layout);

        ImageView bars = (ImageView) requireActivity().findViewById(R.id.topBars);
        if (bars != null) {
            ConstraintLayout.LayoutParams margins = (ConstraintLayout.LayoutParams) bars.getLayoutParams();
            // 12 dp left and top margins for the top bars; they are shown unless the drawer is
            // open.
            float adaptiveSide = displayMetrics.density * 12;

            BitmapUtils.applyMargins(
                    margins,
                    adaptiveSide,
                    adaptiveSide,
                    0,
                    0
            );
            bars.setLayoutParams(margins);

            if (drawerLayout == null || !drawerLayout.isOpen()) {
                bars.setVisibility(View.VISIBLE);
            }
        }

        if (worldWindow != null) {
            // Re-applies the sheet state and listeners after the view returns.
            setupControls();
        }

        // kill previous timer
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }

        // spawn a new one
        PositionUpdateTask positionTask = new PositionUpdateTask(getActivity());

        refreshTimer = new Timer();
        // The first run comes after 100 ms, then every 2000 ms. With CAMERA_UPDATE_FREQ 4 the
        // camera recentres every 8 s, and the orbit path redraws every 120 ticks, about every 4
        // minutes.
        refreshTimer.schedule(positionTask, 100l, 2000l);
    }

    // Recomputes each satellite's position from its orbit predictor and redraws the WorldWindow.
    public class PositionUpdateTask extends TimerTask {

        /**
         * Counts runs since this task was created. Each onResume makes a new task, so the count
         * restarts at 0 and the first tick redraws the orbit path.
         */
        public int tickCount = 0;
        public Activity activity;

        public PositionUpdateTask(Activity a) {
            this.activity = a;
        }

        @Override
        public void run() {

            // Timer threads must not touch views or WorldWind shapes, so the work is posted to the
            // UI thread.
            this.activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            // A run can be queued after the fragment is removed; requireActivity
                            // would throw then.
                            if (!isAdded()) {
                                return;
                            }

                            // recalculate each satellite's position from the orbit predictors

                            for (SatelliteListItem satellite : satelliteList) {

                                satellite.source.predict(
                                        ((TrackSat) requireActivity()).getLocation(),
                                        new Date()
                                );

                                satellite.updatePosition();

                                satellite.orbit.setPosition(
                                        Position.fromDegrees(
                                                satellite.position.latitude,
                                                satellite.position.longitude,
                                                satellite.altitude * 1000
                                        )
                                );
                            }

                            if (selectedSatellite != null) {

                                updateInfoLabels(selectedSatellite);
                                updateInfoLabelsHelper(selectedSatellite);
                                updateHorizon();
                                updateOrbitPath(selectedSatellite, tickCount); // redrawn every 120th tick

                                // The frequency is re-read from config on every tick. It is only
                                // checked when cameraCentered is on.
                                if (mapPreferences.cameraCentered && (tickCount % Integer.parseInt(config.properties.getProperty("CAMERA_UPDATE_FREQ", "4")) == 0)) {
                                    centerOnSatellite();
                                }
                            }

                            worldWindow.requestRedraw();

                            // Incremented last, so the first tick sees 0.
                            tickCount += 1;
                        }
                    }
            );
        }
    }

    /**
     * Sends single taps through a GestureDetector into handleTap and leaves dragging and zooming
     * to the default WorldWind controller.
     */
    public class WorldWindController extends BasicWorldWindowController {

        /**
         * Built with requireActivity at construction, so the controller must be created while the
         * fragment is attached, as onCreateView does.
         */
        public GestureDetector gestureDetector = new GestureDetector(
                requireActivity(),

                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {

                        // Taps count as user selections, so analytics is logged.
                        handleTap(true);
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent event) {

                        // Reset first, so a tap on empty globe leaves null and handleTap clears
                        // the selection.
                        pickedObject = null;

                        // pick the objects under the touch point
                        WorldWindow window = WorldWindController.this.wwd;
                        float x = event.getX();
                        float y = event.getY();
                        // onDown comes before onSingleTapUp in a gesture, so the pick made here is
                        // the one the tap handles.
                        PickedObjectList pickedObjects = window.pick(x, y);

                        // take the top-most picked object
                        PickedObject po = pickedObjects.topPickedObject();

                        if (po != null) {
                            pickedObject = po.getUserObject();
                        }

                        return false;
                    }
                }
        );

        /**
         * Returns true only when the detector consumes the event. onDown and onSingleTapUp both
         * return false, so every event still reaches super.onTouchEvent.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Let the gesture detector look for single taps. If it doesn't recognize the event, let the default controller handle it.

            if (gestureDetector.onTouchEvent(event))
                return true;
            else {
                return super.onTouchEvent(event);
            }
        }

        @Override
        public void gestureDidEnd() {
            super.gestureDidEnd();
            // Pinch and drag gestures change the altitude without the buttons, so their alpha is
            // refreshed when a gesture ends.
            updateZoomButtons();
        }

        /**
         * Called for taps and, through selectObject, for programmatic selection. Picking a
         * different object moves the highlight to it; for a placemark it also selects it and
         * points the camera at it. Picking the same object again reselects it without moving the
         * camera. Anything that is not Highlightable, null included, drops the highlight and goes to
         * dismissOverlays.
         */
        public void handleTap(boolean updateWeb) {

            if (pickedObject instanceof Highlightable) {

                // Compared by identity: a rebuilt placemark for the same satellite counts as a new
                // pick.
                boolean noobMode = (pickedObject != lastPickedObject);

                if (noobMode && (lastPickedObject instanceof Highlightable)) {
                    ((Highlightable) lastPickedObject).setHighlighted(false);
                }

                if (noobMode) {

                    ((Highlightable) pickedObject).setHighlighted(true);
                    wwd.requestRedraw();
                    lastPickedObject = pickedObject;

                    if (pickedObject instanceof Placemark) {

                        selectPlacemark((Placemark) pickedObject, updateWeb);

                        double altitude = ((Placemark) pickedObject).getPosition().altitude;
                        double factor = altitude > 10000000d ? 1.6 : 1.1;

                        // zoom in

                        Navigator navigator = wwd.getNavigator();

                        // Math.max means a tap never lowers the altitude, the value the zoom-in
                        // button lowers. It only raises it to at least altitude times the factor. For
                        // example, a placemark at 420,000 with the camera at 300,000 raises it to
                        // 462,000, and one at 36,000,000 raises it to 57,600,000. With the camera
                        // at 45,000,000, the first leaves it unchanged.
                        navigator.setAltitude(Math.max(wwd.getNavigator().getAltitude(), altitude * factor));
                        navigator.setLatitude(((Placemark) pickedObject).getPosition().latitude);
                        navigator.setLongitude(((Placemark) pickedObject).getPosition().longitude);
                    }

                    // Moves the name label to the newly selected satellite.
                    if (selectedSatellite != null) {
                        updateInfoLabelsHelper(selectedSatellite);
                    }

                } else {

                    // A repeated pick of a non-placemark Highlightable changes nothing.
                    if (pickedObject instanceof Placemark) {

                        ((Highlightable) pickedObject).setHighlighted(true);
                        selectPlacemark((Placemark) pickedObject, updateWeb);
                        if (null != selectedSatellite) {
                            updateInfoLabelsHelper(selectedSatellite);
                        }
                    }
                }

            } else {

                if (lastPickedObject instanceof Highlightable) {
                    ((Highlightable) lastPickedObject).setHighlighted(false);
                }

                // Forgetting the last pick makes the next tap on any object count as new.
                lastPickedObject = null;
                dismissOverlays();
            }
        }

        /**
         * Passing the object already in lastPickedObject reselects without moving the camera. A
         * different object also recentres the view and may raise the altitude.
         */
        public void selectObject(Placemark orbitModel, boolean updateWeb) {
            pickedObject = orbitModel;
            handleTap(updateWeb);
        }
    }
}

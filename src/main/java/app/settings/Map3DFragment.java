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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Map3DFragment extends Fragment implements d.a.a.q.a_2 {

    public static final int DEFAULT_SELECTION = 0;
    public DisplayMetrics displayMetrics;
    public d.a.a.m worldWindow;
    public WorldWindController worldWindController;
    public View rootView;
    public d.a.a.s.f placemarkLayer;
    public d.a.a.v.f homeMarker;
    public Object pickedObject;
    public Object lastPickedObject;
    public SettingsStore mapPreferences;
    public ConfigLoader config;
    public BitmapUtils iconFactory;
    public ArrayList<SatelliteListItem> satelliteList = new ArrayList<>();
    public ArrayList<Satellite> satellites;
    public BottomSheetBehavior<View> bottomSheet;
    public int bottomSheetState;
    public int satInfoPageState = -1;
    public SatelliteListItem selectedSatellite;
    public int selectedStationId;
    public final d.a.a.v.b_2 horizonEllipse = new d.a.a.v.b_2();
    public final d.a.a.v.e_2 orbitPath = new d.a.a.v.e_2();
    public final d.a.a.v.d_2 satelliteLabel = new d.a.a.v.d_2(d.a.a.p.l.d(0.0, 0.0, 0.0), "");
    public SatelliteSearchAdapter satelliteAdapter;
    public Timer refreshTimer;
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

    /**
     * Runs after onCreateView, so worldWindow and rootView already exist for setMapType and
     * refreshUi below. Both TrackSat casts require the host to be TrackSat.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        iconFactory = new BitmapUtils(requireContext());
        config = ((TrackSat) requireContext()).appConfig;
        mapPreferences = ((TrackSat) requireContext()).prefs;

        // These keys are written by onSaveInstanceState. When satInfoPageState is absent it stays
        // -1, which never equals View.VISIBLE (0), so the info panel is not reopened.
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

        setMapType(
                mapPreferences.map3dType
        );

        // Soft refresh: clearSelection is skipped, so the restored selection and bottom sheet
        // state survive.
        refreshUi(true);
    }

    /**
     * INVISIBLE is applied at once. Any other value reaches the info button only after a
     * background query finds info rows for the selection. The centre button stays GONE while
     * cameraCentered is on, because the timer then recentres the camera by itself.
     */
    public final void setControlsVisibility(int visibility) {

        if (rootView != null) {

            ImageView centerBtn = rootView.findViewById(R.id.map_left_control_center);
            if (centerBtn != null) {
                centerBtn.setVisibility(mapPreferences.cameraCentered ? View.GONE : visibility);
            }

            ImageView satInfo = rootView.findViewById(R.id.map_left_control_sat_info);
            if (satInfo != null) {
                if (View.INVISIBLE == visibility) {
                    satInfo.setVisibility(visibility);
                } else {
                    // check marker has data
                    AppDatabaseSatInfo.executor.execute(
                            new SatInfoVisibilityTask(this, satInfo, visibility)
                    );
                }
            }
        }
    }

    public void handleNotice(ViewModelItem data) {

        // Opening the top bars closes the map-type buttons and the search field, whichever is
        // open.
        if (EventType.NOTICE_TOP_BARS_OPENED == data.actionType) {

            SearchView searchView = rootView.findViewById(R.id.map_3d_search_field);
            View mapTypes = rootView.findViewById(R.id.map_3d_type_buttons);

            if ((mapTypes != null && View.VISIBLE == mapTypes.getVisibility()) || (searchView != null && !searchView.isIconified())) {
                if (mapTypes != null) {
                    mapTypes.setVisibility(View.INVISIBLE);
                }
                clearSearch();
            }

        } else if (EventType.NOTICE_DYNAMIC_POSITION_SET == data.actionType) {

            // homeMarker is null until refreshMap has run, and the resulting exception is
            // swallowed. The marker keeps its current j_2.d and takes the new latitude and
            // longitude.
            try {

                GeoLocation location = ((TrackSat) requireActivity()).getLocation();

                d.a.a.v.f home = homeMarker;
                home.e(d.a.a.p.l.d(location.latitude, location.longitude, home.j_2.d));

            } catch (Exception ignored) {
            }

        } else if (EventType.NOTICE_FRAGMENT_CHANGED == data.actionType) {

            // Leaving the 3D map drops the selection and zeroes the camera's e and f_2.
            if (data.payload.getInt("fragment_id") != R.id.menu_item_map_3d) {

                try {
                    clearSelection(true, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (EventType.ACTION_DATA_CONFIG_CHANGE == data.actionType) {

            // Rebuilds the map, then reselects the satellite still held in selectedSatellite, so
            // its highlight, label and path come back.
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
        // The observer is tied to the activity's lifecycle, not the view's, so it outlives this
        // view. onDestroyView removes it; otherwise each new view would add another. Exceptions
        // from handleNotice are caught here and only logged.
        viewModel = new ViewModelProvider(requireActivity()).get(EventViewModel.class);
        viewModel.actionEvents.observe(requireActivity(), new Observer<ViewModelItem>() {
            @Override
            public void onChanged(ViewModelItem stringIntegerTripleFunction) {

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

        worldWindow = new d.a.a.m(getContext());

        // setMapType switches the layers at positions 0–2 by index, so these three must stay first
        // and in this order. Type 2 enables 0 and 1; every other type enables only 2. All three
        // start disabled until onActivityCreated calls setMapType.
        worldWindow.getLayers().b(0, new d.a.a.s.a_2());
        worldWindow.getLayers().d(0).setEnabled(false);

        worldWindow.getLayers().b(1, new d.a.a.s.b_2());
        worldWindow.getLayers().d(1).setEnabled(false);

        worldWindow.getLayers().b(2, new d.a.a.s.c_2());
        worldWindow.getLayers().d(2).setEnabled(false);

        // Position 3 holds the horizon ellipse and orbit path, position 4 the placemarks rebuilt
        // by refreshMap, and position 5 the name label.
        d.a.a.s.f placemarkers = new d.a.a.s.f("Horizon");
        placemarkers.d_4 = false;

        placemarkers.g(horizonEllipse);
        placemarkers.g(orbitPath);

        worldWindow.getLayers().b(3, placemarkers);

        placemarkLayer = new d.a.a.s.f("Placemarks");
        worldWindow.getLayers().b(4, placemarkLayer);

        d.a.a.s.f labels = new d.a.a.s.f("Label");
        labels.d_4 = false;

        labels.g(satelliteLabel);
        worldWindow.getLayers().b(5, labels);

        // Uses the same 500 and 500000000 limits that the zoom buttons and updateZoomButtons
        // check.
        double altitude = AppUtils.clamp(45000000, 500, 500000000);

        // place the camera above the user's location
        d.a.a.f navigator = worldWindow.getNavigator();
        // Checked before any navigator field is written; a null globe aborts view creation.
        if (worldWindow.getGlobe() == null) {
            throw new IllegalArgumentException(d.a.a.w.f.d(6, "Navigator", "setAsCamera", "missingGlobe"));
        }
        // The camera starts over the user's location. e and f_2 are the fields that clearSelection
        // zeroes when resetPitchHeading is true.
        navigator.a = location.latitude;
        navigator.b = location.longitude;
        navigator.c = altitude;
        navigator.d_4 = 0d;
        navigator.e = 0d;
        navigator.f_2 = 0d;

        globeLayout.addView(worldWindow);

        // The controller's gesture detector calls requireActivity in its field initializer, so it
        // can only be built while the fragment is attached.
        worldWindController = new WorldWindController();
        worldWindow.setWorldWindowController(worldWindController);

        // setupControls, refreshMap, the search close animation and onResume all read this, and
        // they all run after onCreateView.
        displayMetrics = requireActivity().getResources().getDisplayMetrics();

        horizonEllipse.b = false;
        horizonEllipse.g = 1;
        horizonEllipse.x = null;

        d.a.a.v.h horizonAttributes = horizonEllipse.d_4;
        horizonAttributes.h = 5f;
        horizonAttributes.a(
                new d.a.a.u.d_2(Color.WHITE)
        );

        // fully transparent;
        d.a.a.u.d_2 noLineColor = new d.a.a.u.d_2(Color.TRANSPARENT);
        horizonAttributes.f_2.b(noLineColor);

        orbitPath.b = false;

        d.a.a.v.h pathAttributes = orbitPath.d_4;
        pathAttributes.h = 3f;
        pathAttributes.a(
                new d.a.a.u.d_2(Color.RED)
        );

        satelliteLabel.b = false;
        d.a.a.v.j labelAttributes = satelliteLabel.h;
        labelAttributes.a.b(new d.a.a.u.d_2(Color.WHITE));
        labelAttributes.f_2.b(new d.a.a.u.d_2(Color.BLACK));
        // Scales with screen density: 13 at density 1, 39 at density 3.
        labelAttributes.c = displayMetrics.density * 13f;

        d.a.a.p.j labelOffset = labelAttributes.b;
        labelOffset.a = 0.5;
        labelOffset.b = -0.75;
        labelOffset.c_4 = 0;
        labelOffset.d_4 = 0;

        return rootView;
    }

    /**
     * Called from refreshUi and again from onResume; each call attaches every listener anew.
     */
    public final void setupControls() {

        // Height over width. Below 1 (landscape) the info button opens the sheet fully; otherwise
        // it opens half way.
        float ratio = displayMetrics.heightPixels / (float) displayMetrics.widthPixels;
        final ImageView satInfoBtn = rootView.findViewById(R.id.satInfo);

        bottomSheet = BottomSheetBehavior.from(rootView.findViewById(R.id.bottomSheetMap));
        bottomSheet.J(true);
        bottomSheet.k = true;

        // 0 means nothing was saved; clearSelection also resets it to 0. setState rejects DRAGGING
        // and SETTLING with IllegalArgumentException, and the catch absorbs that if one of them
        // was saved.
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

                        // HALF_EXPANDED changes nothing here; the button keeps its previous
                        // visibility.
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
        // The selected button mirrors the stored type: 2 is satellite, 3 is terrain.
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
        addFav.setOnClickListener(

                new View.OnClickListener() {
                    public void onClick(View v) {

                        // toggleFavorite reads and writes the database directly, so it runs on the
                        // database executor, not the UI thread.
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

        ((TrackSat) requireContext()).satInfoPanel.onFavoriteClick = new EventListener() {
            // Both panel callbacks hold this fragment; onDestroyView sets them back to null.
            @Override
            public void onEvent(DetailRow row) {

                openWebSearch();
            }
        };

        ((TrackSat) requireContext()).satInfoPanel.onAddClick = new EventListener() {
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

                        if (selectedSatellite != null && worldWindow != null) {
                            centerOnSatellite();
                            worldWindow.f();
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

                            // Each tap moves navigator.c by a third, so in and out do not cancel:
                            // 45,000,000 goes to 30,150,000 in, and 30,150,000 goes to 40,099,500
                            // out. The 500 check runs before the step, so c can end below 500 (600
                            // becomes 402).
                            if ((worldWindow.getNavigator()).c > 500) {

                                (worldWindow.getNavigator()).c = (worldWindow.getNavigator()).c - (worldWindow.getNavigator()).c * 0.33;
                                worldWindow.f();
                            }

                            updateZoomButtons();
                        }
                    }
                }
        );

        zoomOutBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Checked before the step as well, so c can pass 500000000 (400,000,000
                        // becomes 532,000,000).
                        if (worldWindow != null && (worldWindow.getNavigator()).c < 500000000) {

                            (worldWindow.getNavigator()).c = (worldWindow.getNavigator()).c + (worldWindow.getNavigator()).c * 0.33;
                            worldWindow.f();
                        }

                        updateZoomButtons();
                    }
                }
        );
    }

    /**
     * Must run off the UI thread. If the selected id is stored it is removed; otherwise it is
     * inserted. removed keeps both from happening in one call. Without a selection the database is
     * untouched, but the UI is still refreshed.
     */
    public void toggleFavorite() {

        FavoriteDao favoritesModel = AppDatabase.getInstance(getContext()).favoriteDao();
        boolean removed = false;

        if (selectedSatellite != null) {

            int[] exists = {selectedSatellite.info.id};
            List<Favorite> satellites = favoritesModel.getFavoritesByIds(exists);

            if (satellites.size() > 0) {
                // exists, remove
                favoritesModel.delete(selectedSatellite.info.id);
                selectedSatellite.isFavorite = false;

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
            selectedSatellite.isFavorite = true;

            Bundle analyticsPayload = new Bundle();
            analyticsPayload.putInt("item_id", selectedSatellite.info.id);
            analyticsPayload.putString("item_name", selectedSatellite.info.name);
            analyticsPayload.putString("content_type", "map-favorite-save");
            analyticsPayload.putString("value", selectedSatellite.info.name);

            ((TrackSat) requireContext()).analytics.logEvent("select_content", analyticsPayload);

            updateFavoriteIcon(R.drawable.ic_baseline_star_24_white, true);
        }

        // refreshUi touches views, so it is posted to the UI thread. With softReset false it also
        // clears the overlays before the map is rebuilt.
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
     * 2 turns layers 0 and 1 on and 2 off; every other value, 3 included, does the opposite. The
     * value is saved under MAP_3D_TYPE_KEY whatever it is. Needs worldWindow, so it cannot run
     * before onCreateView.
     */
    public final void setMapType(int mapType) {

        if (mapType != 2) {
            if (mapType == 3) {
                worldWindow.getLayers().d(0).setEnabled(false);
                worldWindow.getLayers().d(1).setEnabled(false);
                worldWindow.getLayers().d(2).setEnabled(true);
            }
            worldWindow.getLayers().d(0).setEnabled(false);
            worldWindow.getLayers().d(1).setEnabled(false);
            worldWindow.getLayers().d(2).setEnabled(true);
        } else {
            worldWindow.getLayers().d(0).setEnabled(true);
            worldWindow.getLayers().d(1).setEnabled(true);
            worldWindow.getLayers().d(2).setEnabled(false);
        }

        worldWindow.f();
        mapPreferences.saveInt("MAP_3D_TYPE_KEY", mapType);
    }

    /**
     * Does nothing without a selection. The query is the name and id joined by '+'; for example,
     * name X with id 1234 gives X+1234.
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
     * without it, selectedSatellite survives for reselection. resetPitchHeading zeroes only f_2
     * and e, leaving the position and navigator.c alone.
     */
    public void clearSelection(boolean resetPitchHeading, boolean clearData) {

        if (horizonEllipse != null) {
            horizonEllipse.b = false;
        }

        if (orbitPath != null) {
            orbitPath.b = false;
        }

        // The labels live in the activity layout. updateInfoLabels makes the sheet content
        // visible, so the clearData block must come after it to hide the content again.
        if (requireActivity().findViewById(R.id.satNameLabel) != null) {
            updateInfoLabels(null);
        }

        if (clearData) {

            bottomSheetState = 0;

            if (null != selectedSatellite) {

                satelliteLabel.b = false;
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

            selectedStationId = 0;
        }

        if (worldWindow != null && resetPitchHeading) {
            d.a.a.f navigator = worldWindow.getNavigator();
            navigator.f_2 = 0d;
            navigator.e = 0d;

            worldWindow.f();
        }
    }

    /**
     * A tap while the map-type buttons or search are open only closes them and reselects the
     * current satellite. With nothing open, the selection is cleared and the camera's e and f_2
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
                worldWindController.selectObject(selectedSatellite.orbit, true);
            }

        } else {
            clearSelection(false, true);
        }
    }

    /**
     * The 'tag' entry is the index refreshMap gave the placemark in satelliteList. It is only
     * valid for placemarks from the latest refreshMap. A placemark without a tag goes to
     * dismissOverlays.
     */
    public void selectPlacemark(d.a.a.v.f selected, boolean updateWeb) {

        Integer tag = null;
        Map<Object, Object> properties = selected.c_4;
        if (null != properties) {
            tag = (Integer) properties.get("tag");
        }

        if (tag != null) {

            selectedSatellite = satelliteList.get(tag.intValue());
            updateHorizon();
            // Cycle 0 passes updateOrbitPath's every-120th check, so the path is drawn at once.
            updateOrbitPath(selectedSatellite, 0);

            rootView.findViewById(R.id.findMore).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.favorite).setVisibility(View.VISIBLE);

            // The share button is shown only on API 26 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                rootView.findViewById(R.id.shareScreen).setVisibility(View.VISIBLE);
            }

            // The favorite lookup runs on the database executor; updateFavoriteIcon posts the icon
            // change back to the UI thread.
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

        // Any tap on the globe closes the map-type buttons.
        View mapTypes = rootView.findViewById(R.id.map_3d_type_buttons);

        if (View.VISIBLE == mapTypes.getVisibility()) {
            mapTypes.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requires a selection. satInfoHolder is the view whose visibility onSaveInstanceState stores
     * as satInfoPageState.
     */
    public void openSatInfoPage(final List extra) {

        ((TrackSat) requireContext()).satInfoPanel.rootView.findViewById(R.id.satInfoHolder).setVisibility(View.VISIBLE);
        ((TrackSat) requireContext()).satInfoPanel.show(
                new DetailRow(
                        selectedSatellite.info.name,
                        "" + selectedSatellite.info.id
                ),
                extra,
                selectedSatellite.isFavorite
        );

        Bundle analyticsPayload = new Bundle();
        analyticsPayload.putInt("item_id", selectedSatellite.info.id);
        analyticsPayload.putString("item_name", selectedSatellite.info.name);
        analyticsPayload.putString("content_type", "map-sat-info-page-open");
        analyticsPayload.putString("value", selectedSatellite.info.name);

        ((TrackSat) requireContext()).analytics.logEvent("select_content", analyticsPayload);
    }

    /**
     * The query runs on the info database executor, and the result is shown on the UI thread.
     * selectedSatellite is checked again on the executor because the selection can be cleared in
     * between.
     */
    public final void showSatInfoDialog() {

        if (selectedSatellite != null) {

            AppDatabaseSatInfo.executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (selectedSatellite != null) {

                                final List info = AppDatabaseSatInfo.getInstance(requireContext()).satelliteInfoDao().findBySatelliteId(selectedSatellite.info.id);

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

    /**
     * null blanks every label. All views are looked up in the activity; if one is absent, the
     * NullPointerException stops the remaining updates, the final sheet visibility change
     * included. Revolutions per day treat period as seconds: 5400 s is 1.5 h, which gives 16.00.
     */
    public final void updateInfoLabels(SatelliteListItem satellite) {

        try {

            ((TextView) requireActivity().findViewById(R.id.satNameLabel)).setText(
                    satellite != null ? getString(R.string.map_msg1, satellite.orbit.a) : ""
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

        // Throws if the placemark has no j_2 position, before the label is shown.
        satelliteLabel.f = satellite.info.name;

        d.a.a.p.l labelPosition = satellite.orbit.j_2;
        if (labelPosition == null) {
            throw new IllegalArgumentException(d.a.a.w.f.d(6, "Text", "setPosition", "missingPosition"));
        }

        satelliteLabel.e.e(labelPosition);
        satelliteLabel.b = true;
    }

    /**
     * Moves only the two fields that onCreateView set from latitude and longitude. navigator.c is
     * kept, so the zoom does not change. Callers trigger worldWindow.f() themselves.
     */
    public final void centerOnSatellite() {

        if (selectedSatellite != null && worldWindow != null) {

            d.a.a.f navigator = worldWindow.getNavigator();

            navigator.a = (selectedSatellite.orbit.j_2.b);
            navigator.b = (selectedSatellite.orbit.j_2.c);
        }
    }

    /**
     * Requires a selection, and nothing changes while horizonEnabled is off. The radius grows with
     * the square root of altitude: 400 km gives sqrt(400,000 × 12.756) × 1000 ≈ 2,258,850, and
     * 1600 km doubles that. s and t get the same value.
     */
    public final void updateHorizon() {

        if (mapPreferences.horizonEnabled) {

            double radius = selectedSatellite.altitude * 1000;
            radius = Math.sqrt(radius * 12.756);
            radius = radius * 1000;

            d.a.a.p.l center = selectedSatellite.orbit.j_2;
            // The centre is copied into the existing r, or a new r is built from it. A placemark
            // with no j_2 leaves r null.
            if (center == null) {
                horizonEllipse.r = null;
            } else if (horizonEllipse.r == null) {
                horizonEllipse.r = new d.a.a.p.l(center);
            } else {
                horizonEllipse.r.e(center);
            }
            horizonEllipse.x = null;

            if (radius < 0.0) {
                throw new IllegalArgumentException(d.a.a.w.f.d(6, "Ellipse", "setMajorRadius", "invalidRadius"));
            }
            horizonEllipse.s = radius;
            horizonEllipse.x = null;

            if (radius < 0.0) {
                throw new IllegalArgumentException(d.a.a.w.f.d(6, "Ellipse", "setMinorRadius", "invalidRadius"));
            }
            horizonEllipse.t = radius;
            horizonEllipse.x = null;

            horizonEllipse.b = true;
        }
    }

    /**
     * Rebuilds the path only when cyclesSinceStart is a multiple of 120 and orbitLineEnabled is
     * on.
     */
    public final void updateOrbitPath(SatelliteListItem predicted, int cyclesSinceStart) {

        // only every 120th tick
        if (cyclesSinceStart % 120 != 0) {
            return;
        }

        if (mapPreferences.orbitLineEnabled) {

            // time between two path points: one orbital period split into 180 steps
            double timeStepMs = predicted.period * 1000.0 / 180.0;

            Date mom = new Date();
            ArrayList<d.a.a.p.l> path = new ArrayList<>();
            // ORBIT_PATH_LENGTH counts orbits: 1 gives 181 steps, 0.5 gives 91. A value that is
            // not a number throws NumberFormatException.
            int trajectoryLength = (int) (Float.parseFloat(
                    config.properties.getProperty(
                            "ORBIT_PATH_LENGTH",
                            "1"
                    )
            ) * 180.0F) + 1;

            // Points run from two steps before now to trajectoryLength steps after, which is 184
            // points at the default. With a 5400 s period a step is 30,000 ms, so the default
            // reaches about one orbit ahead.
            for (int a = -2; a <= trajectoryLength; a++) {

                // interpolate position for shifted date
                Date block = new Date((long) (a * timeStepMs + mom.getTime()));

                Satellite b = predicted.info;
                OrbitPredictor iSst = predicted.source;
                // Each point is predicted through its own SatelliteListItem, built from the same
                // Satellite and predictor, at the shifted date.
                SatelliteListItem c = new SatelliteListItem(b, iSst);
                OrbitPredictor iSton = c.source;

                iSton.predict(
                        ((TrackSat) requireActivity()).getLocation(),
                        block
                );

                c.updatePosition();

                // Altitude is multiplied by 1000, as for the placemarks, so the path and the
                // markers use the same height scale.
                path.add(
                        d.a.a.p.l.d(
                                c.position.latitude,
                                c.position.longitude,
                                c.altitude * 1000
                        )
                );
            }

            orbitPath.n = path;
            orbitPath.h();
            orbitPath.b = true;
        }
    }

    /**
     * Rebuilds all placemarks and satelliteList together, so each placemark's 'tag' matches its
     * list index. It then restores the selection from selectedStationId and updates the data
     * source label.
     */
    public void refreshMap() {

        if (worldWindow != null) {

            placemarkLayer.g.clear();
            GeoLocation location = ((TrackSat) requireActivity()).getLocation();
            d.a.a.p.l position = d.a.a.p.l.d(location.latitude, location.longitude, 0);

            // home icon

            Drawable homeDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_my_location_24_theme, null);
            int homeTint = Color.parseColor("#CC0000");

            // Bitmap.createBitmap throws if the drawable reports no intrinsic size.
            Bitmap homePin = Bitmap.createBitmap(homeDrawable.getIntrinsicWidth(), homeDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(homePin);
            homeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            DrawableCompat.setTint(homeDrawable, homeTint);
            if (homeTint != 0) {
                DrawableCompat.setTint(homeDrawable, homeTint);
            }
            homeDrawable.draw(canvas);

            // Scaled to 40%: a 72 px drawable gives a 28 px pin.
            d.a.a.u.h homeMark = d.a.a.u.h.a(
                    Bitmap.createScaledBitmap(homePin,
                            (int) (homePin.getWidth() * 0.4F),
                            (int) (homePin.getHeight() * 0.4F),
                            false
                    )
            );

            d.a.a.v.g homePlacemarkAttributes = new d.a.a.v.g();
            homePlacemarkAttributes.a = homeMark;
            homePlacemarkAttributes.a(d.a.a.p.j.a());

            homeMarker = new d.a.a.v.f(position, homePlacemarkAttributes, "Home");
            placemarkLayer.g(homeMarker);

            // satellite markers

            Bitmap issBitmap = iconFactory.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_iss_plain, null),
                    (int) (displayMetrics.density * 1.1 * Integer.parseInt(config.properties.getProperty("MARKER_WIDTH", "22"))),
                    (int) (displayMetrics.density * 1.1 * Integer.parseInt(config.properties.getProperty("MARKER_HEIGHT", "22")))
            );

            // Markers scale with density and MARKER_WIDTH/MARKER_HEIGHT (default 22). At density 3
            // the ISS icon is 72 px (×1.1) and the others are 52 px (×0.8). Non-numeric settings
            // throw NumberFormatException.
            Bitmap satBitmap = iconFactory.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sat_plain, null),
                    (int) (displayMetrics.density * 0.8 * Integer.parseInt(config.properties.getProperty("MARKER_WIDTH", "22"))),
                    (int) (displayMetrics.density * 0.8 * Integer.parseInt(config.properties.getProperty("MARKER_HEIGHT", "22")))
            );

            satelliteList = new ArrayList<>();

            // The activity's list is taken only while this one is null or empty. Once it has
            // entries, later changes to the activity's list are not seen.
            if ((satellites == null || satellites.size() < 1)) {
                satellites = (((TrackSat) requireActivity()).satellites != null) ? ((TrackSat) requireActivity()).satellites : new ArrayList<Satellite>();
            }

            for (int n = 0; n < satellites.size(); n++) {

                Satellite predicted = satellites.get(n);
                OrbitPredictor predictor = OrbitPredictors.create(predicted);

                // Placemarks stay at (0, 0, 0) until the first timer tick, about 100 ms after
                // onResume, or until the restore below moves the selected one.
                d.a.a.p.l satPosition = d.a.a.p.l.d(0, 0, 0);

                // An exact, case-sensitive name match picks the larger icon.
                d.a.a.u.h satelliteMark = d.a.a.u.h.a(
                        predicted.name.equals("ISS (ZARYA)") ? issBitmap : satBitmap
                );

                d.a.a.v.g placemarkAttributes = new d.a.a.v.g();
                placemarkAttributes.a = satelliteMark;
                placemarkAttributes.a(d.a.a.p.j.a());

                d.a.a.v.f placemarker = new d.a.a.v.f(satPosition, placemarkAttributes, predicted.name);

                SatelliteListItem satelliteWrapper = new SatelliteListItem(predicted, placemarker, predictor);

                //highlighted attributes
                d.a.a.v.g highlightAttrs = new d.a.a.v.g(satelliteWrapper.orbit.l);
                highlightAttrs.d_4 = 1.2;
                highlightAttrs.b = new d.a.a.u.d_2(Color.GREEN);
                satelliteWrapper.orbit.m = highlightAttrs;

                // attach index info to the placemarkers

                Integer wrappedNumRenderable = n;
                // 'tag' is the satelliteList index that selectPlacemark reads back; 'id' holds the
                // satellite id.
                d.a.a.v.f emo = satelliteWrapper.orbit;
                if (null == emo.c_4) {
                    emo.c_4 = new HashMap<>();
                }

                emo.c_4.put("tag", wrappedNumRenderable);

                Integer satID = satelliteWrapper.info.id;

                if (null == emo.c_4) {
                    emo.c_4 = new HashMap<>();
                }

                emo.c_4.put("id", satID);

                placemarkLayer.g(satelliteWrapper.orbit);
                satelliteList.add(satelliteWrapper);
            }
        }

        // restore the previously selected satellite

        for (SatelliteListItem satellite : satelliteList) {

            // selectedStationId is set only from saved state and is reset to 0 by clearSelection.
            if (selectedStationId == satellite.info.id) {

                satellite.orbit.r = true;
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

            // Predicted now so that centerOnSatellite aims at the current position rather than the
            // (0, 0, 0) placeholder.
            selectedSatellite.source.predict(
                    ((TrackSat) requireActivity()).getLocation(),
                    new Date()
            );

            selectedSatellite.updatePosition();

            selectedSatellite.orbit.e(
                    d.a.a.p.l.d(
                            selectedSatellite.position.latitude,
                            selectedSatellite.position.longitude,
                            selectedSatellite.altitude * 1000
                    )
            );

            worldWindController.selectObject(selectedSatellite.orbit, false);
            centerOnSatellite();

            setControlsVisibility(View.VISIBLE);
            // Reopens the info panel if it was visible when the state was saved.
            if (satInfoPageState == View.VISIBLE) {
                try {
                    showSatInfoDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (null != worldWindow) {
                worldWindow.f();
            }
        }

        // update data source name on map
        if (null != mapPreferences && mapPreferences.customLocationEnabled) {

            // data_sources_values and data_sources_names must match in length and order, because
            // the label is taken by the value's index. Index 0 of both becomes the favorites
            // entry: 'favorites' and 'My favorites' with the default FAVORITES_LABEL.
            List<String> keys = Arrays.asList(getResources().getStringArray(R.array.data_sources_values));
            List<String> options = new ArrayList<>(keys);

            List<String> labels = Arrays.asList(getResources().getStringArray(R.array.data_sources_names));
            List<String> optionVals = new ArrayList<>(labels);

            String favDbItem = config.properties.getProperty("FAVORITES_LABEL", "favorites");
            options.add(0, favDbItem);
            optionVals.add(0, "My " + favDbItem);

            String currentVal = mapPreferences.dataSource;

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
                rootView.findViewById(R.id.data_source_label).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alpha 0.4 marks a button whose limit is reached, meaning navigator.c at or below 500, or at
     * or above 500000000; otherwise alpha is 0.75.
     */
    public void updateZoomButtons() {

        if (worldWindow != null) {

            try {

                ImageView zoomInBtn = rootView.findViewById(R.id.map_3d_zoom_in);
                ImageView zoomOutBtn = rootView.findViewById(R.id.map_3d_zoom_out);

                zoomInBtn.setAlpha((worldWindow.getNavigator()).c > 500 ? 0.75f : 0.4f);
                zoomOutBtn.setAlpha((worldWindow.getNavigator()).c < 500000000 ? 0.75f : 0.4f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while rootView is null.
     */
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
     * Needs satelliteList filled by refreshMap first: the hint shows its size and the adapter is
     * built from it.
     */
    public final void setupSearch() {

        final SearchView searchView = rootView.findViewById(R.id.map_3d_search_field);

        final FrameLayout searchHolder = rootView.findViewById(R.id.map_3d_search_holder);
        final ListView searchList = requireActivity().findViewById(R.id.search_items);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchHolder.getLayoutParams();

        searchView.setQueryHint(
                getString(R.string.map_search_hint, satelliteList.size())
        );

        // The adapter gets a copy, so any reordering it does leaves satelliteList unchanged; the
        // placemark tags depend on satelliteList's indices.
        ArrayList<SatelliteListItem> sortedList = new ArrayList<>(satelliteList);
        satelliteAdapter = new SatelliteSearchAdapter(requireActivity(), sortedList);
        searchList.setAdapter(satelliteAdapter);

        // 0xBF is 191 of 255, about 75% opaque while collapsed. Opening sets 0xFF and closing
        // restores 0xBF.
        searchHolder.getBackground().setAlpha(0xBF);

        // Marks favorites off the UI thread, then resorts the list through updateFavoriteIcon.
        // resId 0 leaves the star icon alone.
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
                                    item.isFavorite = true;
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

                // Shrinks back to 40 dp in pixels (120 at density 3) over 300 ms. Returning false
                // keeps SearchView's own close handling.
                Animation a = new ResizeAnimation(searchHolder, (int) (displayMetrics.density * 40));
                a.setDuration(300);

                searchHolder.startAnimation(a);
                searchHolder.getBackground().setAlpha(0xBF);
                searchList.setVisibility(View.GONE);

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

                            // handleTap runs synchronously, and for a satellite placemark it sets
                            // selectedSatellite before the event below reads it.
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

                        // Filters on the trimmed text; returning false keeps SearchView's default
                        // handling.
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
     * May be called from any thread. The work is posted to the UI thread and skipped once the
     * fragment is detached. resId 0 leaves the icon as it is; updateList resorts the search list
     * by the adapter's comparator.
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
     * Order matters: setupControls wires the views, refreshMap rebuilds satelliteList, and
     * setupSearch reads that list. With softReset false, the overlays are cleared first but the
     * selection object is kept.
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
    public void b(MotionEvent event, d.a.a.q.b_2 recognizer) {
    }

    /**
     * selStationID is written only when there is a selection; otherwise restore leaves
     * selectedStationId at its default. bottomSheetState and satInfoPageState are read back in
     * onActivityCreated.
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
            outState.putInt("satInfoPageState", satInfoHolder.getVisibility());
        }
    }

    /**
     * The panel belongs to the activity and outlives this view, so its callbacks, which hold this
     * fragment, are cleared. removeObservers drops every actionEvents observer registered with the
     * activity as owner, not only this fragment's.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((TrackSat) requireContext()).satInfoPanel.onFavoriteClick = null;
        ((TrackSat) requireContext()).satInfoPanel.onAddClick = null;

        viewModel.actionEvents.removeObservers(requireActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newOptions) {
        super.onConfigurationChanged(newOptions);
    }

    /**
     * Stops position updates while paused; onResume starts a fresh timer.
     */
    @Override
    public void onPause() {
        super.onPause();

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

        // Collections.sort needs Satellite to be Comparable. The new order takes effect at the
        // next refreshMap.
        if (null != satellites) {
            Collections.sort((List<Satellite>) satellites);
        }

        DrawerLayout drawerLayout = requireActivity().findViewById(R.id.drawer_layout);

        ImageView bars = (ImageView) requireActivity().findViewById(R.id.topBars);
        if (bars != null) {
            ConstraintLayout.LayoutParams margins = (ConstraintLayout.LayoutParams) bars.getLayoutParams();
            // 12 dp margins, which is 36 px at density 3.
            float adaptiveSide = displayMetrics.density * 12;

            BitmapUtils.applyMargins(
                    margins,
                    adaptiveSide,
                    adaptiveSide,
                    0,
                    0
            );
            bars.setLayoutParams(margins);

            // The top bars stay hidden while the drawer is open.
            if (drawerLayout == null || !drawerLayout.isOpen()) {
                bars.setVisibility(View.VISIBLE);
            }
        }

        // setupControls needs displayMetrics and rootView from onCreateView.
        if (worldWindow != null) {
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
        // The first run comes after 100 ms, then one every 2000 ms. Each new task starts tickCount
        // at 0.
        refreshTimer.schedule(positionTask, 100l, 2000l);
    }

    // Recomputes each satellite's position from its orbit predictor and redraws the WorldWindow.
    public class PositionUpdateTask extends TimerTask {

        public int tickCount = 0;
        public Activity activity;

        public PositionUpdateTask(Activity a) {
            this.activity = a;
        }

        /**
         * Runs on the Timer thread. All work is posted to the UI thread, where the placemarks and
         * views are changed.
         */
        @Override
        public void run() {

            this.activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            // The posted runnable can still run after onPause has cancelled the
                            // timer or after the fragment has been removed. requireActivity below
                            // would then throw.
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

                                satellite.orbit.e(
                                        d.a.a.p.l.d(
                                                satellite.position.latitude,
                                                satellite.position.longitude,
                                                satellite.altitude * 1000
                                        )
                                );
                            }

                            // Tick 0 passes the every-120th check, so each new task built in
                            // onResume draws the path on its first tick. After that the path is
                            // redrawn every 240 s at the 2000 ms period.
                            if (selectedSatellite != null) {

                                updateInfoLabels(selectedSatellite);
                                updateInfoLabelsHelper(selectedSatellite);
                                updateHorizon();
                                updateOrbitPath(selectedSatellite, tickCount); // redrawn every 120th tick

                                // With the default CAMERA_UPDATE_FREQ of 4 and a 2000 ms period,
                                // the camera is recentred every 8 s. A value of 0 makes the modulo
                                // throw ArithmeticException.
                                if (mapPreferences.cameraCentered && (tickCount % Integer.parseInt(config.properties.getProperty("CAMERA_UPDATE_FREQ", "4")) == 0)) {
                                    centerOnSatellite();
                                }
                            }

                            worldWindow.f();

                            tickCount += 1;
                        }
                    }
            );
        }
    }

    /**
     * Handles touches on the globe: taps select placemarks, and all events still reach the base
     * controller. Must be created while the fragment is attached, because the field initializer
     * calls requireActivity.
     */
    public class WorldWindController extends d.a.a.b_2 {

        public GestureDetector gestureDetector = new GestureDetector(
                requireActivity(),

                new GestureDetector.SimpleOnGestureListener() {

                    // Depends on onDown having already filled pickedObject for this touch.
                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {

                        handleTap(true);
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent event) {

                        pickedObject = null;

                        // pick the objects under the touch point
                        d.a.a.m window = WorldWindController.this.b;
                        float x = event.getX();
                        float y = event.getY();
                        d.a.a.k pickedObjects = new d.a.a.k();

                        if (!window.u) {

                            int pickX = Math.round(x);
                            // Touch y counts from the top of the view and the pick point from the
                            // bottom. For example, y = 100 in a 1920-pixel-tall view gives pickY =
                            // 1820.
                            int pickY = Math.round(window.getHeight() - y);
                            d.a.a.p.q viewport = window.o;

                            // A touch outside window.o picks nothing, and pickedObject stays null.
                            boolean inViewport = pickX >= viewport.a && pickX < viewport.a + viewport.c_4
                                    && pickY >= viewport.b && pickY < viewport.b + viewport.d_4;

                            if (inViewport) {

                                d.a.a.p.e_2 pickRay = new d.a.a.p.e_2();
                                double rayY = window.getHeight() - y;
                                window.b(window.y, window.x);
                                d.a.a.p.i matrix = window.y;
                                matrix.f(window.x);
                                matrix.d();

                                boolean hasRay;
                                if (window.y.o(x, rayY, window.o, pickRay.a, pickRay.b)) {
                                    d.a.a.p.p direction = pickRay.b;
                                    direction.k(pickRay.a);
                                    direction.h();
                                    hasRay = true;
                                } else {
                                    hasRay = false;
                                }

                                if (hasRay) {

                                    d.a.a.c_2 frame = d.a.a.c_2.a(window.q);
                                    frame.g = pickedObjects;
                                    // This is a 3×3 rectangle centred on the touch point. For
                                    // example, pickX = 540 and pickY = 1820 give left 539, bottom
                                    // 1819, width 3 and height 3.
                                    d.a.a.p.q pickViewport = new d.a.a.p.q(pickX - 1, pickY - 1, 3, 3);
                                    frame.h = pickViewport;

                                    // clip the pick rectangle to the viewport
                                    d.a.a.p.q bounds = window.o;
                                    if (bounds == null) {
                                        throw new IllegalArgumentException(d.a.a.w.f.d(6, "Viewport", "intersect",
                                                "missingViewport"));
                                    }

                                    // Clips the rectangle to bounds. With bounds (0, 0, 1080,
                                    // 1920), a touch at pickX = 0 starts the rectangle at -1, so
                                    // it becomes left 0, width 2. At pickX = 1079 the right edge
                                    // of 1081 is cut back to 1080, giving width 2. A rectangle
                                    // that does not overlap bounds is left as it is.
                                    int width = pickViewport.c_4;
                                    if (width > 0) {
                                        int height = pickViewport.d_4;
                                        if (height > 0) {
                                            int boundsWidth = bounds.c_4;
                                            if (boundsWidth > 0) {
                                                int boundsHeight = bounds.d_4;
                                                if (boundsHeight > 0) {
                                                    int left = pickViewport.a;
                                                    int boundsLeft = bounds.a;
                                                    if (left < boundsWidth + boundsLeft && boundsLeft < left + width) {
                                                        int bottom = pickViewport.b;
                                                        int boundsBottom = bounds.b;
                                                        if (bottom < boundsHeight + boundsBottom && boundsBottom < bottom + height) {
                                                            if (left < boundsLeft) {
                                                                pickViewport.c_4 = width - (boundsLeft - left);
                                                                pickViewport.a = boundsLeft;
                                                            }
                                                            if (bottom < boundsBottom) {
                                                                pickViewport.d_4 = height - (boundsBottom - bottom);
                                                                pickViewport.b = boundsBottom;
                                                            }
                                                            int newLeft = pickViewport.a;
                                                            int right = pickViewport.c_4 + newLeft;
                                                            int boundsRight = bounds.a + bounds.c_4;
                                                            if (right > boundsRight) {
                                                                pickViewport.c_4 = boundsRight - newLeft;
                                                            }
                                                            int newBottom = pickViewport.b;
                                                            int top = pickViewport.d_4 + newBottom;
                                                            int boundsTop = bounds.b + bounds.d_4;
                                                            if (top > boundsTop) {
                                                                pickViewport.d_4 = boundsTop - newBottom;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    frame.i = new d.a.a.p.o(pickX, pickY);
                                    frame.j = pickRay;
                                    frame.k = true;
                                    window.e(frame);

                                    // wait for the render thread to finish the pick
                                    frame.n.lock();
                                    // The loop re-checks frame.l after every wake-up, so a
                                    // spurious return from await does not end the wait. The touch
                                    // handler does not return until frame.l is true or the thread
                                    // is interrupted. An interrupt ends the wait early, and
                                    // pickedObjects is read as it stands.
                                    try {
                                        while (!frame.l) {
                                            frame.m = true;
                                            frame.o.await();
                                        }
                                    } catch (InterruptedException ignored) {
                                    } finally {
                                        frame.n.unlock();
                                    }
                                }
                            }
                        }

                        // take the top-most picked object
                        int size = pickedObjects.a.size();
                        d.a.a.j po = null;

                        // Only the first entry with its a flag set is used. If no entry has it,
                        // pickedObject stays null.
                        for (int i = 0; i < size; i++) {
                            d.a.a.j candidate = pickedObjects.a.valueAt(i);
                            if (candidate.a) {
                                po = candidate;
                                break;
                            }
                        }

                        if (po != null) {
                            pickedObject = po.c_4;
                        }

                        return false;
                    }
                }
        );

        /**
         * Returns true only when the detector consumes the event. onDown and onSingleTapUp both
         * return false, so every event still reaches super.a.
         */
        @Override
        public boolean a(MotionEvent event) {

            // Let the gesture detector look for single taps. If it doesn't recognize the event, let the default controller handle it.

            if (gestureDetector.onTouchEvent(event))
                return true;
            else {
                return super.a(event);
            }
        }

        @Override
        public void e() {
            super.e();
            updateZoomButtons();
        }

        /**
         * Called for taps and, through selectObject, for programmatic selection. Picking a
         * different object moves the highlight to it; for a placemark it also selects it and
         * points the camera at it. Picking the same object again reselects it without moving the
         * camera. Anything that is not a c_2, null included, drops the highlight and goes to
         * dismissOverlays.
         */
        public void handleTap(boolean updateWeb) {

            if ((pickedObject instanceof d.a.a.v.c_2)) {

                boolean noobMode = (pickedObject != lastPickedObject);

                if (noobMode && (lastPickedObject instanceof d.a.a.v.c_2)) {
                    ((d.a.a.v.c_2) lastPickedObject).a(false);
                }

                if (noobMode) {

                    ((d.a.a.v.c_2) pickedObject).a(true);
                    b.f();
                    lastPickedObject = pickedObject;

                    if ((pickedObject instanceof d.a.a.v.f)) {

                        selectPlacemark((d.a.a.v.f) pickedObject, updateWeb);

                        double altitude = ((d.a.a.v.f) pickedObject).j_2.d;
                        double factor = altitude > 10000000d ? 1.6 : 1.1;

                        // zoom in

                        d.a.a.f navigator = b.getNavigator();

                        // Math.max means a tap never lowers navigator.c, the value the zoom-in
                        // button lowers. It only raises c to at least j_2.d times the factor. For
                        // example, a placemark at 420,000 with the camera at 300,000 raises c to
                        // 462,000, and one at 36,000,000 raises it to 57,600,000. With the camera
                        // at 45,000,000, the first leaves c unchanged.
                        navigator.c = Math.max(b.getNavigator().c, altitude * factor);
                        navigator.a = ((d.a.a.v.f) pickedObject).j_2.b;
                        navigator.b = ((d.a.a.v.f) pickedObject).j_2.c;
                    }

                    if (selectedSatellite != null) {
                        updateInfoLabelsHelper(selectedSatellite);
                    }

                } else {

                    if ((pickedObject instanceof d.a.a.v.f)) {

                        ((d.a.a.v.c_2) pickedObject).a(true);
                        selectPlacemark((d.a.a.v.f) pickedObject, updateWeb);
                        if (null != selectedSatellite) {
                            updateInfoLabelsHelper(selectedSatellite);
                        }
                    }
                }

            } else {

                if ((lastPickedObject instanceof d.a.a.v.c_2)) {
                    ((d.a.a.v.c_2) lastPickedObject).a(false);
                }

                // Cleared before dismissOverlays. When dismissOverlays reselects the current
                // satellite, handleTap then takes the new-object path and re-highlights it.
                lastPickedObject = null;
                dismissOverlays();
            }
        }

        /**
         * Passing the object already in lastPickedObject reselects without moving the camera. A
         * different object also recentres the view and may raise navigator.c.
         */
        public void selectObject(d.a.a.v.f orbitModel, boolean updateWeb) {
            pickedObject = orbitModel;
            handleTap(updateWeb);
        }
    }
}

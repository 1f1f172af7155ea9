/*
 * Shows satellites as live markers on a Google map and the selected one in a bottom sheet.
 * onCreateView reads settings and config from the TrackSat activity, subscribes to the shared
 * EventViewModel, wires the buttons and asks for the map. onMapReady stores the map and calls
 * refreshOverlay, which builds satelliteList and markers as parallel lists whose indices are the
 * marker tags. While resumed, PositionUpdateTask re-predicts every satellite every two seconds and
 * moves its marker. Favourite lookups and changes run on the database executors, and their results
 * are posted back to the UI thread. onDestroyView nulls map and rootView, and most methods check
 * these before touching the view.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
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
import app.settings.orbit.model.OrbitPredictors;
import app.settings.orbit.model.PassCalculator;
import app.settings.orbit.model.Satellite;
import app.tracking.util.AppUtils;
import hr.renrivel.robertpetrovic.tracksat.R;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;
import hr.renrivel.robertpetrovic.tracksat.room_storage.favorites.AppDatabase;
import hr.renrivel.robertpetrovic.tracksat.room_storage.satellite_info.AppDatabaseSatInfo;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The 2D map: the satellites of the chosen source as markers at their computed positions, the home
 * location, search, and the selected satellite in the bottom sheet. The map is Google Maps, drawn by
 * the child SupportMapFragment; nothing here runs on the map before onMapReady.
 */
public class SatelliteMapFragment extends Fragment implements OnMapReadyCallback {

    public DisplayMetrics displayMetrics;
    /**
     * Null until onMapReady and again after onDestroyView; every map call is guarded by this or
     * runs from a map callback.
     */
    public GoogleMap map;
    /**
     * Cleared in onDestroyView, so code that can run after the view is gone checks it first.
     */
    public View rootView;
    public Marker homeMarker;
    /**
     * Set to null whenever map.clear removes the polygon, so updateDayNightOverlay adds a fresh
     * one instead of updating a removed one.
     */
    public Polygon dayNightOverlay;
    public SettingsStore mapPreferences;
    public ConfigLoader config;
    public BitmapUtils iconFactory;
    public ArrayList<SatelliteListItem> satelliteList = new ArrayList<>();
    // Parallel to satelliteList; each marker's tag is its index there.
    public ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Filled once from the activity and reused; refreshOverlay reloads it only while it is null or
     * empty.
     */
    public ArrayList<Satellite> satellites;
    public BottomSheetBehavior<View> bottomSheet;
    /**
     * Shared with the timer task, the favourite toggle and the search list; null means nothing is
     * selected.
     */
    public SatelliteListItem selectedSatellite;
    public SatelliteSearchAdapter satelliteAdapter;
    /**
     * Replaced on each onResume and cancelled on onPause, so at most one position timer runs at a
     * time.
     */
    public Timer refreshTimer;
    public EventViewModel viewModel;

    public SatelliteMapFragment() {
    }

    public void handleNotice(ViewModelItem data) {

        // Opening the top bars closes the map-type buttons and the search field.
        if (EventType.NOTICE_TOP_BARS_OPENED == data.actionType) {

            rootView.findViewById(R.id.map_type_buttons).setVisibility(View.INVISIBLE);
            closeSearch();

        } else if (EventType.NOTICE_DYNAMIC_POSITION_SET == data.actionType) {

            if (homeMarker != null) {
                // Only the existing home marker is moved; before the first refreshOverlay there is
                // none and the notice is ignored.
                GeoLocation location = ((TrackSat) requireActivity()).getLocation();
                homeMarker.setPosition(new LatLng(location.latitude, location.longitude));
            }

        } else if (EventType.NOTICE_FRAGMENT_CHANGED == data.actionType) {

            // Leaving the 2D map drops the selection.
            if (data.payload.getInt("fragment_id") != R.id.menu_item_map) {
                // The payload carries the id of the fragment now shown; any id other than the map
                // menu item clears the sheet and the selection.
                clearSelection(true);
            }

        } else if (EventType.ACTION_DATA_CONFIG_CHANGE == data.actionType) {
            // A config change rebuilds everything, including markers, overlay and search list,
            // from the current settings.
            refreshOverlay();
        }
    }

    /**
     * The observer belongs to the view's lifecycle, so it goes with the view. The map arrives
     * later, in onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_map, container, false);

        iconFactory = new BitmapUtils(requireContext());
        // The host activity must be TrackSat; config and prefs come from it, not from this
        // fragment.
        config = ((TrackSat) requireContext()).appConfig;
        mapPreferences = ((TrackSat) requireContext()).prefs;
        displayMetrics = requireActivity().getResources().getDisplayMetrics();

        viewModel = new ViewModelProvider(requireActivity()).get(EventViewModel.class);
        // Observing with the view's lifecycle owner stops notices when the view is destroyed and
        // starts a new subscription with each new view.
        viewModel.actionEvents.observe(getViewLifecycleOwner(), new Observer<ViewModelItem>() {
            @Override
            public void onChanged(ViewModelItem item) {

                // A notice that throws is printed and dropped, so one bad event does not break the
                // observer.
                try {
                    handleNotice(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Controls are wired before the map exists; their handlers go through applyMapSettings,
        // which skips the map while it is null.
        setupControls();

        // The map is a child fragment declared in the layout; getMapAsync calls onMapReady on the
        // UI thread once the map is usable.
        SupportMapFragment mapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapView.getMapAsync(this);

        return rootView;
    }

    /**
     * Applies the stored map settings, places the camera over the user's location, and builds the
     * markers. A tap on a satellite marker selects it; the home marker has no tag and gets the
     * map's default handling.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        applyMapSettings();

        GeoLocation location = ((TrackSat) requireActivity()).getLocation();
        // moveCamera jumps without animation, so the map opens already centred on the home
        // location.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.latitude, location.longitude)));

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Only satellite markers get a tag; returning false lets the map handle a tap on
                // the home marker in its default way.
                if (marker.getTag() == null) {
                    return false;
                }

                // The tag is the marker's index in satelliteList, which refreshOverlay set when it
                // added both.
                selectSatellite(satelliteList.get((Integer) marker.getTag()));
                return true;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                dismissOverlays();
            }
        });

        refreshOverlay();
    }

    public final void setupControls() {

        // The sheet view must be a child of a CoordinatorLayout, or BottomSheetBehavior.from
        // throws.
        bottomSheet = BottomSheetBehavior.from(rootView.findViewById(R.id.bottomSheetMap));

        rootView.findViewById(R.id.satInfo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        // Any state other than expanded, such as collapsed or settling, expands
                        // the sheet; only an expanded sheet collapses.
                        setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED != bottomSheet.getState() ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
        );

        rootView.findViewById(R.id.map_type_FAB).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        closeSearch();
                        rootView.findViewById(R.id.map_type_buttons).setVisibility(View.VISIBLE);
                    }
                }
        );

        // The buttons in order give GoogleMap.MAP_TYPE_NORMAL, MAP_TYPE_SATELLITE and
        // MAP_TYPE_TERRAIN, which are 1, 2 and 3.
        int[] typeButtons = {R.id.map_type_normal, R.id.map_type_satellite, R.id.map_type_terrain};

        for (int i = 0; i < typeButtons.length; i++) {

            // The loop index is copied into a final so each listener keeps its own type: the first
            // button stores 1.
            final int mapType = i + 1;
            rootView.findViewById(typeButtons[i]).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {

                            // applyMapSettings then reads mapPreferences.mapType to set the map
                            // and the selected button.
                            mapPreferences.saveInt("MAP_TYPE_KEY", mapType);
                            applyMapSettings();
                        }
                    }
            );
        }

        rootView.findViewById(R.id.map_type_night).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        // The stored value is the opposite of the current mapNightMode, so each
                        // tap flips night mode.
                        mapPreferences.putBoolean("MAP_NIGHT_MODE_KEY", !mapPreferences.mapNightMode);
                        applyMapSettings();
                    }
                }
        );

        // search more details on the web
        rootView.findViewById(R.id.findMore).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        openWebSearch();
                    }
                }
        );

        // toggle favorite satellite; the database is not touched on the UI thread
        rootView.findViewById(R.id.favorite).setOnClickListener(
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
                }
        );

        rootView.findViewById(R.id.map_left_control_sat_info).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showSatInfoDialog();
                    }
                }
        );
    }

    /**
     * Map type, night style and toolbar from the stored settings; the type and night buttons
     * mirror them.
     */
    public final void applyMapSettings() {

        // Without a map only the button states are updated; onMapReady calls this again once the
        // map exists.
        if (map != null) {

            map.setMapType(mapPreferences.mapType);
            // A null style puts back the default map look.
            map.setMapStyle(mapPreferences.mapNightMode ? new MapStyleOptions(getString(R.string.map_night_style)) : null);
            map.getUiSettings().setMapToolbarEnabled(mapPreferences.mapToolbarsEnabled);
        }

        // With mapType 1, 2 or 3 exactly one type button shows as selected; any other value
        // selects none.
        rootView.findViewById(R.id.map_type_normal).setSelected(mapPreferences.mapType == GoogleMap.MAP_TYPE_NORMAL);
        rootView.findViewById(R.id.map_type_satellite).setSelected(mapPreferences.mapType == GoogleMap.MAP_TYPE_SATELLITE);
        rootView.findViewById(R.id.map_type_terrain).setSelected(mapPreferences.mapType == GoogleMap.MAP_TYPE_TERRAIN);
        rootView.findViewById(R.id.map_type_night).setSelected(mapPreferences.mapNightMode);
    }

    /**
     * Rebuilds the home marker, one marker per satellite at its position now, the day/night
     * overlay and the search list. The selected satellite stays selected if the new list has it.
     * Only keeps the list while the map or view is gone.
     */
    public void refreshOverlay() {

        // The list is taken from the activity only while it is missing or empty, so satellites
        // that load later are picked up on the next refresh. An empty list stands in when the
        // activity has none, so the loop below is safe.
        if ((satellites == null || satellites.size() < 1) && getActivity() != null) {
            satellites = (((TrackSat) getActivity()).satellites != null) ? ((TrackSat) getActivity()).satellites : new ArrayList<Satellite>();
        }

        // The list is kept even without a map or view; the markers wait for the next call.
        if (map == null || rootView == null) {
            return;
        }

        // map.clear also removes the home marker and the overlay polygon, and new lists start
        // empty so each marker's index matches its tag.
        map.clear();
        dayNightOverlay = null;
        satelliteList = new ArrayList<>();
        markers = new ArrayList<>();

        GeoLocation location = ((TrackSat) requireActivity()).getLocation();

        // Marker sizes in dp from MARKER_WIDTH and MARKER_HEIGHT: the home pin at 1, the ISS at 1.1
        // and the others at 0.8, as on the globe.
        int width = Integer.parseInt(config.properties.getProperty("MARKER_WIDTH", "22"));
        int height = Integer.parseInt(config.properties.getProperty("MARKER_HEIGHT", "22"));

        homeMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(location.latitude, location.longitude))
                .icon(iconFactory.drawableToImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_my_location_24_theme, null),
                        (int) (displayMetrics.density * height), (int) (displayMetrics.density * width))));

        BitmapDescriptor issIcon = iconFactory.drawableToImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_iss_plain, null),
                (int) (displayMetrics.density * 1.1 * height), (int) (displayMetrics.density * 1.1 * width));
        BitmapDescriptor satIcon = iconFactory.drawableToImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sat_plain, null),
                (int) (displayMetrics.density * 0.8 * height), (int) (displayMetrics.density * 0.8 * width));

        // One timestamp for the whole loop keeps every marker at the same instant.
        Date now = new Date();

        for (int n = 0; n < satellites.size(); n++) {

            Satellite satellite = satellites.get(n);
            SatelliteListItem item = new SatelliteListItem(satellite, OrbitPredictors.create(satellite));

            // predict runs before updatePosition; the timer task calls them in the same order.
            item.source.predict(location, now);
            item.updatePosition();

            Marker marker = map.addMarker(new MarkerOptions()
                    .position(item.position)
                    .anchor(0.5f, 0.5f)
                    .icon(satellite.name.equals("ISS (ZARYA)") ? issIcon : satIcon));
            // n is both the index in satelliteList and in markers, which is what the marker click
            // handler relies on.
            marker.setTag(n);

            satelliteList.add(item);
            markers.add(marker);
        }

        // Items are new objects after a rebuild, so the old selection is matched by info.id. It is
        // saved first because clearSelection nulls selectedSatellite.
        SatelliteListItem previous = selectedSatellite;
        clearSelection(true);

        for (SatelliteListItem item : satelliteList) {
            if (previous != null && previous.info.id == item.info.id) {
                // selectSatellite shows the sheet's buttons again and moves the camera to the
                // satellite at its new position.
                selectSatellite(item);
                break;
            }
        }

        updateDayNightOverlay();
        // The search list is rebuilt from the new satelliteList, so its hint count and items match
        // the markers.
        setupSearch();
    }

    /**
     * Shades where the sun is below the horizon while the setting is on. On each meridian, 5°
     * apart, the latitude where the sun sets is found by halving the span between the pole in
     * darkness and the pole in daylight; the outline is closed along the dark pole.
     */
    public final void updateDayNightOverlay() {

        if (!mapPreferences.dayNightOverlayEnabled) {
            return;
        }

        Date now = new Date();
        // If the sun is below the horizon at the north pole, the north pole is the dark one (90);
        // otherwise the south pole is (-90). Longitude does not matter at a pole.
        double darkPole = PassCalculator.sunElevation(new GeoLocation(90, 0, 0), now) < 0 ? 90 : -90;
        ArrayList<LatLng> night = new ArrayList<>();

        for (int longitude = -180; longitude <= 180; longitude += 5) {

            // For the whole search, dark stays at a latitude in shade and light at one in sun,
            // with the sunset line between them.
            double dark = darkPole;
            double light = -darkPole;

            // Sixteen halvings narrow the first 180° span to about 0.0027°.
            for (int i = 0; i < 16; i++) {

                double middle = (dark + light) / 2;
                if (PassCalculator.sunElevation(new GeoLocation(middle, longitude, 0), now) < 0) {
                    dark = middle;
                } else {
                    light = middle;
                }
            }

            // The dark end is used, so each point lies just inside the night side; with 5° steps
            // from -180 to 180 there are 73 points.
            night.add(new LatLng(dark, longitude));
        }

        // Two more points run along the dark pole's latitude from 180 back to -180, closing the
        // ring around that pole; 75 points in all.
        night.add(new LatLng(darkPole, 180));
        night.add(new LatLng(darkPole, -180));

        // After a refreshOverlay the field is null and a polygon is added; timer updates only move
        // the points of the existing one.
        if (dayNightOverlay == null) {
            // Translucent black fill with no outline.
            dayNightOverlay = map.addPolygon(new PolygonOptions().addAll(night).fillColor(0x66000000).strokeWidth(0));
        } else {
            dayNightOverlay.setPoints(night);
        }
    }

    /**
     * Fills the sheet, shows its buttons and moves the camera to the satellite. The favourite
     * flag and the info button's visibility are looked up in the databases.
     */
    public void selectSatellite(final SatelliteListItem satellite) {

        // Set before the background lookups so they and updateFavoriteIcon see the new selection.
        selectedSatellite = satellite;
        updateInfoLabels(satellite);

        rootView.findViewById(R.id.findMore).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.favorite).setVisibility(View.VISIBLE);

        // The share button is shown only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootView.findViewById(R.id.shareScreen).setVisibility(View.VISIBLE);
        }

        // Runs on the info database's executor with the info button and VISIBLE as arguments.
        AppDatabaseSatInfo.executor.execute(
                new SatInfoVisibilityTask(this, satellite, rootView.findViewById(R.id.map_left_control_sat_info), View.VISIBLE)
        );

        AppDatabase.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Membership is checked off the UI thread against all favourite ids;
                            // updateFavoriteIcon(false) then posts only the star change, without
                            // resorting the list.
                            satellite.favorite = AppUtils.indexOfValue(AppDatabase.getInstance(getContext()).favoriteDao().getAllIds(), satellite.info.id) > -1;
                            updateFavoriteIcon(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // animateCamera moves smoothly, unlike the jump in onMapReady.
        map.animateCamera(CameraUpdateFactory.newLatLng(satellite.position));
    }

    /**
     * A tap on the map while the map-type buttons or search are open only closes them; otherwise
     * it drops the selection.
     */
    public void dismissOverlays() {

        View mapTypes = rootView.findViewById(R.id.map_type_buttons);
        SearchView searchView = rootView.findViewById(R.id.map_search_field);

        // An open search field is one that is not iconified.
        if (View.VISIBLE == mapTypes.getVisibility() || !searchView.isIconified()) {
            mapTypes.setVisibility(View.INVISIBLE);
            closeSearch();
        } else {
            clearSelection(true);
        }
    }

    /**
     * Blanks the sheet and hides its buttons; clearData also drops the selection. Without a view
     * only the data is reset.
     */
    public void clearSelection(boolean clearData) {

        if (clearData) {
            // With clearData false the selection is kept and only the sheet is blanked.
            selectedSatellite = null;
        }

        if (rootView != null) {

            updateInfoLabels(null);

            rootView.findViewById(R.id.findMore).setVisibility(View.GONE);
            rootView.findViewById(R.id.favorite).setVisibility(View.GONE);
            rootView.findViewById(R.id.shareScreen).setVisibility(View.GONE);
            // INVISIBLE keeps the info button's space in the layout, while GONE lets the other
            // buttons free theirs.
            rootView.findViewById(R.id.map_left_control_sat_info).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * null blanks every label and shows the empty-sheet message instead.
     */
    public final void updateInfoLabels(SatelliteListItem satellite) {

        ((TextView) rootView.findViewById(R.id.satNameLabel)).setText(
                satellite != null ? getString(R.string.map_msg1, satellite.info.name) : ""
        );

        ((TextView) rootView.findViewById(R.id.satAltValue)).setText(
                (satellite != null) ? String.format(Locale.getDefault(), "%.2f", satellite.altitude) + "km" : ""
        );

        ((TextView) rootView.findViewById(R.id.satVelocityValue)).setText(
                (satellite != null) ? String.format(Locale.getDefault(), "%.2f", satellite.speed) + "km/s" : ""
        );

        ((TextView) rootView.findViewById(R.id.satLatLngValue)).setText(
                (satellite != null) ? String.format(Locale.getDefault(), "%.3f", satellite.position.latitude) + " " + String.format(Locale.getDefault(), "%.3f", satellite.position.longitude) : ""
        );

        ((TextView) rootView.findViewById(R.id.satPeriodValue)).setText(
                (satellite != null) ? AppUtils.formatDuration(satellite.period) : ""
        );

        ((TextView) rootView.findViewById(R.id.satIntYearValue)).setText(
                (satellite != null) ? satellite.info.intlDesignator : ""
        );

        ((TextView) rootView.findViewById(R.id.satTrackInclinationValue)).setText(
                (satellite != null) ? String.format(Locale.getDefault(), "%.2f", satellite.info.inclination) + "°" : ""
        );

        ((TextView) rootView.findViewById(R.id.satTrackRevolutionValue)).setText(
                (satellite != null) ? String.format(Locale.getDefault(), "%.2f", (24d / ((satellite.period / 60d) / 60d))) : ""
        );

        // Exactly one of the content and the message is visible at a time.
        rootView.findViewById(R.id.bottomSheetMapContent).setVisibility(satellite != null ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.bottomSheetMapMessage).setVisibility(satellite != null ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Called by TrackSat's back handling, which reads the state from bottomSheet first.
     */
    public void setBottomSheetState(int state) {
        bottomSheet.setState(state);
    }

    /**
     * Does nothing while the view is gone.
     */
    public void closeSearch() {

        if (rootView != null) {

            SearchView searchView = rootView.findViewById(R.id.map_search_field);
            // A null query empties the field without submitting.
            searchView.setQuery(null, false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
    }

    /**
     * The adapter gets a copy of satelliteList, so its sorting leaves the marker indices alone.
     * Favourites are marked off the UI thread and then sorted first.
     */
    public final void setupSearch() {

        final SearchView searchView = rootView.findViewById(R.id.map_search_field);
        final FrameLayout searchHolder = rootView.findViewById(R.id.map_search_holder);
        final ListView searchList = rootView.findViewById(R.id.search_items);

        // The hint shows how many satellites can be searched.
        searchView.setQueryHint(
                getString(R.string.map_search_hint, satelliteList.size())
        );

        // The ArrayList constructor copies the list, so sorting or filtering in the adapter does
        // not reorder satelliteList.
        satelliteAdapter = new SatelliteSearchAdapter(requireActivity(), new ArrayList<>(satelliteList));
        searchList.setAdapter(satelliteAdapter);

        // about 75% opaque while collapsed, opaque while open
        searchHolder.getBackground().setAlpha(0xBF);

        // The background task uses the adapter made by this call, even if a later refresh has
        // replaced satelliteAdapter by the time it runs.
        final SatelliteSearchAdapter adapter = satelliteAdapter;
        AppDatabase.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {

                        try {
                            int[] ids = AppDatabase.getInstance(getContext()).favoriteDao().getAllIds();

                            for (SatelliteListItem item : adapter.items) {
                                item.favorite = AppUtils.indexOfValue(ids, item.info.id) > -1;
                            }

                            // Posts a resort so favourites move to the top once their flags are
                            // set.
                            updateFavoriteIcon(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // The listener gets the holder's layout params and this fragment; the close listener below
        // undoes the change.
        searchView.setOnSearchClickListener(
                new SearchOpenListener(this, searchHolder, searchList, (FrameLayout.LayoutParams) searchHolder.getLayoutParams())
        );

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {

                // Shrinks back to 40 dp over 300 ms; false keeps SearchView's own handling.
                Animation a = new ResizeAnimation(searchHolder, (int) (displayMetrics.density * 40));
                a.setDuration(300);

                searchHolder.startAnimation(a);
                searchHolder.getBackground().setAlpha(0xBF);
                // Hiding the list lets taps on the collapsed field reach the map again.
                searchList.setVisibility(View.GONE);

                return false;
            }
        });

        searchList.setOnItemClickListener(

                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View item, int elementPosition, long id) {

                        // The position refers to the filtered list, so the item is read from the
                        // list view, not taken as an index into satelliteList.
                        SatelliteListItem itemAt = (SatelliteListItem) searchList.getItemAtPosition(elementPosition);

                        if (itemAt != null) {
                            // Closing the search first leaves the map free for selectSatellite's
                            // camera move.
                            closeSearch();
                            selectSatellite(itemAt);
                        }
                    }
                }
        );

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        // The query is trimmed, so " iss " and "iss" filter alike; the filter runs
                        // on each keystroke.
                        satelliteAdapter.getFilter().filter(newText.trim());
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting does nothing more, since the list already follows each
                        // keystroke.
                        return false;
                    }
                }
        );
    }

    /**
     * May be called from any thread; the work is posted to the UI thread and skipped once the
     * fragment is detached. The sheet's star follows the selection; updateList resorts the
     * search list so favourites come first.
     */
    public final void updateFavoriteIcon(final boolean updateList) {

        // A detached fragment has no activity, and then the update is dropped.
        if (getActivity() != null) {

            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            // The view may be destroyed between posting and running, so it is
                            // checked here again.
                            if (selectedSatellite != null && rootView != null) {

                                ((ImageView) rootView.findViewById(R.id.favorite)).setImageResource(
                                        selectedSatellite.favorite ? R.drawable.ic_baseline_star_24_white : R.drawable.ic_baseline_star_outline_24
                                );
                            }

                            if (updateList && satelliteAdapter != null) {

                                // Sorting with the adapter's comparator and then notifying redraws
                                // the list in its new order.
                                satelliteAdapter.sort(satelliteAdapter.comparator);
                                satelliteAdapter.notifyDataSetChanged();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Must run off the UI thread. Removes the selected satellite from the favourites if it is
     * there, otherwise adds it, then updates both stars and the search order.
     */
    public void toggleFavorite() {

        if (selectedSatellite == null) {
            return;
        }

        FavoriteDao favoritesModel = AppDatabase.getInstance(getContext()).favoriteDao();

        // Presence is decided by scanning all stored ids for this satellite's id, so the toggle
        // follows what the database holds, not the cached flag.
        if (AppUtils.indexOfValue(favoritesModel.getAllIds(), selectedSatellite.info.id) > -1) {

            favoritesModel.deleteById(selectedSatellite.info.id);
            // The flag on the shared item is what the stars and the search sort read.
            selectedSatellite.favorite = false;

        } else {

            Favorite favorite = new Favorite();
            favorite.id = selectedSatellite.info.id;
            favorite.name = selectedSatellite.info.name;

            favoritesModel.insertAll(favorite);
            selectedSatellite.favorite = true;
        }

        // FavoriteIconUpdater is posted to the UI thread for the panel's star; updateFavoriteIcon
        // then posts the sheet star and the resort.
        requireActivity().runOnUiThread(new FavoriteIconUpdater(this));
        updateFavoriteIcon(true);
    }

    /**
     * Does nothing without a selection. The query is the name and id joined by '+'.
     */
    public void openWebSearch() {

        if (selectedSatellite != null) {

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(
                            "https://www.google.com/search?q="
                                    + selectedSatellite.info.name
                                    + "+"
                                    + selectedSatellite.info.id
                    )
            ));
        }
    }

    /**
     * Opens the info panel with the selected satellite's rows from the info database. The info
     * button is shown only when there are rows. The panel's find-more and favourite buttons then
     * act on this map.
     */
    public final void showSatInfoDialog() {

        // The selection is copied, so the background lookup uses the satellite that was selected
        // at the tap even if it changes meanwhile.
        final SatelliteListItem satellite = selectedSatellite;

        if (satellite != null) {

            AppDatabaseSatInfo.executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {

                            // Runs on the info database's executor; the rows come back only for
                            // this satellite's id.
                            final List<DetailRow> info = AppDatabaseSatInfo.getInstance(requireContext()).satelliteInfoDao().getDetailRows(satellite.info.id);

                            // Views and the panel are touched only after posting back to the UI
                            // thread.
                            requireActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            TrackSat activity = (TrackSat) requireActivity();

                                            // Both actions are replaced on every open, so the
                                            // panel's buttons act on this fragment and its current
                                            // selection.
                                            activity.satInfoPanel.findMoreAction = new EventListener() {
                                                @Override
                                                public void onEvent(DetailRow row) {
                                                    openWebSearch();
                                                }
                                            };

                                            activity.satInfoPanel.favoriteAction = new EventListener() {
                                                @Override
                                                public void onEvent(DetailRow row) {

                                                    // The toggle writes to the database, so it goes to
                                                    // that database's executor, as the sheet's own
                                                    // favourite button does.
                                                    AppDatabase.executor.execute(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    toggleFavorite();
                                                                }
                                                            }
                                                    );
                                                }
                                            };

                                            // The holder is shown before the panel is filled; the
                                            // header row is the name with the id as text, and the
                                            // favourite flag sets the panel's star.
                                            activity.findViewById(R.id.satInfoHolder).setVisibility(View.VISIBLE);
                                            activity.satInfoPanel.show(
                                                    new DetailRow(satellite.info.name, "" + satellite.info.id),
                                                    info,
                                                    satellite.favorite
                                            );
                                        }
                                    }
                            );
                        }
                    }
            );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling map and rootView makes later notices, timer ticks and background callbacks skip
        // view work; a new view gets a new map through onMapReady.
        map = null;
        rootView = null;
    }

    /**
     * Stops position updates while paused; onResume starts a fresh timer.
     */
    @Override
    public void onPause() {
        super.onPause();

        // A cancelled Timer cannot schedule again, so onResume makes a new one; purge drops the
        // cancelled task.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Either view may be absent from the activity's layout, so both are checked before use.
        DrawerLayout drawerLayout = requireActivity().findViewById(R.id.drawer_layout);

        ImageView bars = requireActivity().findViewById(R.id.topBars);
        if (bars != null) {
            ConstraintLayout.LayoutParams margins = (ConstraintLayout.LayoutParams) bars.getLayoutParams();
            // Two values of 12 dp and two zeros, converted to pixels; at density 2.75 each 12 dp
            // is 33 px.
            BitmapUtils.applyMargins(margins, displayMetrics.density * 12, displayMetrics.density * 12, 0, 0);
            bars.setLayoutParams(margins);

            // The top bars stay hidden while the drawer is open.
            if (drawerLayout == null || !drawerLayout.isOpen()) {
                bars.setVisibility(View.VISIBLE);
            }
        }

        // Any old timer is stopped first, so two timers never move the markers at once.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }

        // The first run comes after 100 ms, then one every 2000 ms.
        refreshTimer = new Timer();
        // The activity is passed in because the task posts its work through it.
        refreshTimer.schedule(new PositionUpdateTask(getActivity()), 100l, 2000l);
    }

    // Moves each marker to its satellite's position now.
    public class PositionUpdateTask extends TimerTask {

        /**
         * Counts finished ticks; it drives the camera and overlay cadences below.
         */
        public int tickCount = 0;
        public Activity activity;

        public PositionUpdateTask(Activity a) {
            this.activity = a;
        }

        /**
         * Runs on the Timer thread and posts the work to the UI thread, where it is skipped once
         * the fragment or its map is gone. The selected satellite's labels follow it; with
         * cameraCentered the camera does too, every CAMERA_UPDATE_FREQ ticks. The day/night
         * overlay moves once a minute.
         */
        @Override
        public void run() {

            this.activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            // Ticks that arrive after the fragment is detached or its map is gone
                            // return before counting.
                            if (!isAdded() || map == null) {
                                return;
                            }

                            GeoLocation location = ((TrackSat) requireActivity()).getLocation();
                            Date now = new Date();

                            // satelliteList and markers share indices, since refreshOverlay built
                            // them together.
                            for (int n = 0; n < satelliteList.size(); n++) {

                                SatelliteListItem satellite = satelliteList.get(n);
                                satellite.source.predict(location, now);
                                satellite.updatePosition();

                                markers.get(n).setPosition(satellite.position);
                            }

                            if (selectedSatellite != null) {

                                updateInfoLabels(selectedSatellite);

                                // CAMERA_UPDATE_FREQ is read on each tick; with the default 4 the
                                // camera follows on ticks 0, 4 and 8, that is every 8 seconds.
                                if (mapPreferences.cameraCentered && (tickCount % Integer.parseInt(config.properties.getProperty("CAMERA_UPDATE_FREQ", "4")) == 0)) {
                                    map.animateCamera(CameraUpdateFactory.newLatLng(selectedSatellite.position));
                                }
                            }

                            // Tick 0 counts, so the overlay also moves on the first tick; 30 ticks
                            // of 2 seconds make one minute.
                            if (tickCount % 30 == 0) {
                                updateDayNightOverlay();
                            }

                            tickCount += 1;
                        }
                    }
            );
        }
    }
}

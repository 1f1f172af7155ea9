/*
 * Hosts every screen of the satellite tracker in one fragment container and switches between them
 * from the navigation drawer. onCreate builds the helpers in a fixed order. On a first start it
 * shows the intro fragment; on a recreation it starts a TleLoadTask with the saved bundle. The
 * satelliteHandler is paused in onPause; onResume unpauses it and passes each queued satellite
 * list to openMap, which puts the 2D map on top. Navigation, back presses and restoreState post
 * ViewModelItem events on viewModel.actionEvents. The same activity also picks the observer
 * location, and it handles ads, consent, in-app review and screenshot sharing.
 */
package hr.renrivel.robertpetrovic.tracksat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.multidex.MultiDex;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.settings.AboutFragment;
import app.settings.HelpFragment;
import app.settings.IntroFragment;
import app.settings.Map3DFragment;
import app.settings.PredictionsFragment;
import app.settings.ReviewCompleteListener;
import app.settings.SatelliteMapFragment;
import app.settings.SettingsFragment;
import app.settings.SilentCallback;
import app.settings.TleLoadTask;
import app.settings.TrackSatListener;
import app.settings.animation.RunnableAnimationListener;
import app.config.AppConfig;
import app.consent.ConsentController;
import app.consent.ConsentListener;
import app.core.BitmapUtils;
import app.core.ConfigLoader;
import app.core.EventType;
import app.core.EventViewModel;
import app.core.HideInfoTask;
import app.core.LocationService;
import app.core.PermissionDeniedAction;
import app.core.SatHandler;
import app.core.SatInfoView;
import app.core.SettingsStore;
import app.core.SwipeHandler;
import app.core.ViewModelItem;
import app.settings.orbit.model.GeoLocation;
import app.settings.orbit.model.Satellite;
import app.screenshot.ScreenshotCallback;
import app.screenshot.ScreenshotHelper;
import app.task.TimeoutTaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrackSat extends FragmentActivity implements ConsentListener
{
    public DisplayMetrics displayMetrics;
    public LocationService locationTracker;
    public EventViewModel viewModel;
    public ImageView topBarsView;
    public NavigationView navView;
    public BitmapUtils imageUtils;
    public SatInfoView satInfoPanel;
    public FirebaseAnalytics analytics;
    public SettingsStore prefs;
    public AppConfig adLoader;
    /**
     * Supplies the properties read here: AD_DELAY_VALUE (hours), AD_MOB_FREQ (navigations per ad)
     * and REVIEW_FREQ_CAP (days), each with a default used when the key is absent.
     */
    public ConfigLoader appConfig;
    /**
     * Set while the activity object is built; openMap fetches it again if it is ever null.
     */
    public FragmentManager fragmentManager = getSupportFragmentManager();
    public ArrayList<Satellite> satellites;
    public SatelliteMapFragment mapFragment;
    public Map3DFragment map3DFragment;
    public PredictionsFragment predictionFragment;
    /**
     * Stays false until the first selectMenuItem call, so the first navigation never shows an ad;
     * it is saved in onSaveInstanceState and read back in restoreState.
     */
    public boolean fragmentMapDirty = false;
    public ConsentController consentForm;
    public InterstitialAd interstitialAd;
    /**
     * Raised on every selectMenuItem call; an interstitial is due when it is a multiple of
     * AD_MOB_FREQ. It survives recreation through the saved bundle.
     */
    public int adCounter;
    /**
     * consentRequested makes MobileAds.initialize run at most once per activity. personalizedAds
     * picks the kind of request in loadInterstitial. inEea decides whether resetConsent may reset
     * the consent info.
     */
    public boolean consentRequested=false, personalizedAds=false, inEea = false;
    // Location fetched from the device
    public GeoLocation deviceLocation;
    // Location saved and typed in a text form
    public static GeoLocation savedLocation;
    /**
     * Last fallback of getLocation when there is neither an enabled saved location nor a device
     * fix.
     */
    public static final GeoLocation defaultLocation = new GeoLocation(0, 0,0);
    public boolean locationMessageShown;
    /**
     * Holds this activity only through a WeakReference. Its queue of satellite lists is drained in
     * onResume.
     */
    public SatelliteMapHandler satelliteHandler = new SatelliteMapHandler(this);

    /** Called when the activity is first created */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        // Swipe tracking is sized by the longer screen side; for example, a 1080 x 2340 display
        // passes 2340 in either orientation.
        SwipeHandler swipeHandler = new SwipeHandler(Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels)); // Swipe tracking
        analytics = FirebaseAnalytics.getInstance(this);
        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        try
        {
            // Order matters: SettingsStore takes the ConfigLoader, and later steps read prefs and
            // appConfig, so both must exist before anything else uses them.
            adLoader = new AppConfig(this);
            appConfig = new ConfigLoader(this);
            prefs = new SettingsStore(this, appConfig);
            imageUtils = new BitmapUtils(this);
            satInfoPanel = new SatInfoView(this);

            // Display ads unlock delay
            if (!(prefs.firstOpenTime > 0))
            {
                // Stores now plus AD_DELAY_VALUE hours in milliseconds; with the default "12" that
                // is 12 * 60 * 60 * 1000 = 43,200,000 ms ahead. selectMenuItem shows an ad only
                // after prefs.firstOpenTime is in the past.
                prefs.saveLong("FIRST_OPEN_TIME_KEY", (new Date().getTime()) + Long.parseLong(appConfig.properties.getProperty("AD_DELAY_VALUE", "12")) * 60 * 60 * 1000);
            }

            // GDPR agreement
            consentForm = new ConsentController(this, getString(R.string.app_privacy_policy), this);

            viewModel = new ViewModelProvider(this).get(EventViewModel.class);
            // Every value posted on noticeEvents calls refreshUi while this activity is at least
            // started; onStop removes the observer.
            viewModel.noticeEvents.observe(this, viewItem -> refreshUi());
            loadSavedLocation(); // Initial location from settings
            // navView and topBarsView must be found before setupListeners, whose listeners use
            // both fields.
            navView = (NavigationView) findViewById(R.id.nav_view);
            topBarsView = (ImageView) findViewById(R.id.topBars);
            setupListeners();

            // Swipe handler for table sat. info.
            ViewGroup satInfoHolderLayout = (ViewGroup) findViewById(R.id.satInfoHolder);
            // Both the view that takes the touches and the view that is animated are the same
            // satInfoHolder layout.
            ViewGroup satInfoLayout = (ViewGroup) findViewById(R.id.satInfoHolder);
            List<SwipeHandler.Direction> directions = Arrays.asList(SwipeHandler.Direction.topToBottom, SwipeHandler.Direction.bottomToTop);
            SwipeHandler.GestureListener gestureListener = swipeHandler.new GestureListener();
            swipeHandler.gestureDetector = new GestureDetector(satInfoHolderLayout.getContext(), gestureListener);
            swipeHandler.swipeView = satInfoHolderLayout;
            swipeHandler.animatedView = satInfoLayout;
            swipeHandler.directions = directions;
            // A vertical swipe on the info panel has to travel at least 50 before the gesture
            // listener counts it.
            gestureListener.minDistance = 50;
            satInfoHolderLayout.setOnTouchListener(swipeHandler);

            // In-app review
            if (Build.VERSION.SDK_INT >= 21)
            {
                // requestReview reads prefs, so it must run after the SettingsStore above has been
                // created.
                requestReview();
            }

            if (savedInstanceState == null)
            {
                // Keep the current orientation while the intro fragment is shown
                this.setRequestedOrientation(this.getResources().getConfiguration().orientation);
                // Display intro fragment
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The intro is pushed onto the back stack as well, so onBackPressed can later meet
                // FRAGMENT_INTRO as the top entry and end the app.
                transaction.add(R.id.fragment_container, new IntroFragment(), "FRAGMENT_INTRO");
                transaction.addToBackStack("FRAGMENT_INTRO");
                transaction.commit();
            } else {
                // Enable orientation sensors
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                // The data source values from resources go to the load task as its list of sources
                // to keep.
                final ArrayList<String> keep = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.data_sources_values)));

                TimeoutTaskExecutor executor = new TimeoutTaskExecutor(3);
                // The task gets the activity, the source list and the saved bundle. restoreState
                // reads the fragment and counter keys that onSaveInstanceState wrote into such a
                // bundle, together with a satellite list.
                executor.execute(new TleLoadTask(this, keep, savedInstanceState));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(TrackSat.this, getString(R.string.tracksat_not_supported_device), Toast.LENGTH_LONG).show();
            // The rest of the start and the later lifecycle calls need that setup, so the activity
            // closes here.
            finish();
            return;
        }

        // Location listener
        locationTracker = new LocationService(this, true, false);
        // Skipped entirely when the user has turned off device location in the settings.
        if (prefs.deviceLocationEnabled)
        {
            Location location = locationTracker.getLastLocation(false);
            if (location != null)
            {
                // A cached fix is used at once. The toast shows both coordinates with three
                // decimals in the default locale; for example, latitude 45.81503 shows as 45.815.
                updateLocation(location);
                Toast.makeText(TrackSat.this, getString(R.string.lts_location_changed, String.format(Locale.getDefault(), "%.3f", location.getLatitude()), String.format(Locale.getDefault(), "%.3f", location.getLongitude())), Toast.LENGTH_LONG).show();
            }
            else
            {
                // With no cached fix, location updates are started again so that a fresh fix can
                // arrive later.
                locationTracker.restartUpdates();
            }
        }
    }

    /**
     * Target of the noticeEvents observer; its body is empty, so those events currently change
     * nothing on screen.
     */
    public final void refreshUi()
    {
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Set here and cleared in onResume, so it marks the time between the two calls.
        satelliteHandler.paused = true;
        // Location updates are stopped while the activity is in the background; onResume asks for
        // them again only if no device fix has arrived yet.
        locationTracker.updating = false;
        locationTracker.locationManager.removeUpdates(locationTracker);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Cleared before the queue is drained, so the maps opened below run with the handler
        // unpaused.
        satelliteHandler.paused = false;
        // Call next task in the queue
        while (satelliteHandler.queue.size() > 0)
        {
            ArrayList<Satellite> item = satelliteHandler.queue.get(0);
            satelliteHandler.queue.remove(0);
            satelliteHandler.openMap(item);
        }
        // onPause removed the location updates: while no device fix has come yet, they are
        // requested again.
        if (prefs.deviceLocationEnabled && deviceLocation == null)
        {
            locationTracker.restartUpdates();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These three values are read back by restoreState under the same keys.
        outState.putBoolean("isFragmentMapDirty", fragmentMapDirty);
        outState.putInt("adCounter", adCounter);
        outState.putBoolean("locationMessageShown", locationMessageShown);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Each fragment is stored in its own try block. FragmentManager.putFragment throws when
        // the fragment is not in the manager at that moment, and such a failure must not stop the
        // other fragments from being saved.
        if (mapFragment != null)
        {
            try
            {
                fragmentManager.putFragment(outState, "FRAGMENT_MAP", mapFragment);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (map3DFragment != null)
        {
            try
            {
                fragmentManager.putFragment(outState, "FRAGMENT_MAP_3D", map3DFragment);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (predictionFragment != null)
        {
            try
            {
                fragmentManager.putFragment(outState, "FRAGMENT_PREDICTION", predictionFragment);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and driven by the caller: it sets the satellite list, reattaches the saved fragment
     * references and counters, then announces a data or configuration change.
     */
    public static void restoreState(TrackSat trackSat, Bundle savedInstanceState, ArrayList<Satellite> satellites)
    {
        // Nothing is restored, and no event is posted, when the activity has no fragment manager.
        if (trackSat.fragmentManager != null)
        {
            // The shared list is set first, so every fragment restored below gets the same list
            // object.
            trackSat.satellites = satellites;
            if (savedInstanceState.containsKey("FRAGMENT_MAP"))
            {
                try
                {
                    // If the stored fragment is missing or of another type, the exception is only
                    // printed and the remaining keys are still restored.
                    trackSat.mapFragment = (SatelliteMapFragment) trackSat.fragmentManager.getFragment(savedInstanceState, "FRAGMENT_MAP");
                    trackSat.mapFragment.satellites = trackSat.satellites;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (savedInstanceState.containsKey("FRAGMENT_MAP_3D"))
            {
                try
                {
                    trackSat.map3DFragment = (Map3DFragment) trackSat.fragmentManager.getFragment(savedInstanceState, "FRAGMENT_MAP_3D");
                    trackSat.map3DFragment.satellites = trackSat.satellites;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (savedInstanceState.containsKey("FRAGMENT_PREDICTION"))
            {
                try
                {
                    trackSat.predictionFragment = (PredictionsFragment) trackSat.fragmentManager.getFragment(savedInstanceState, "FRAGMENT_PREDICTION");
                    trackSat.predictionFragment.satellites = trackSat.satellites; // Assign received
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Each scalar is read only when its key is present, so a bundle without it keeps the
            // current field value.
            if (savedInstanceState.containsKey("isFragmentMapDirty"))
            {
                trackSat.fragmentMapDirty = savedInstanceState.getBoolean("isFragmentMapDirty");
            }
            if (savedInstanceState.containsKey("adCounter"))
            {
                trackSat.adCounter = savedInstanceState.getInt("adCounter");
            }
            if (savedInstanceState.containsKey("locationMessageShown"))
            {
                trackSat.locationMessageShown = savedInstanceState.getBoolean("locationMessageShown");
            }

            ViewModelItem item = new ViewModelItem(EventType.ACTION_DATA_CONFIG_CHANGE, new Bundle());
            // Posted last, after the fragments and satellites are in place, with an empty bundle;
            // observers of actionEvents get ACTION_DATA_CONFIG_CHANGE.
            trackSat.viewModel.actionEvents.setValue(item);
        }
    }

    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        LocationService tracker = locationTracker;
        // Only results for request code 34 are handled; results for any other code are ignored.
        if (requestCode == 34)
        {
            // An empty result array, as for an interrupted request, counts as a denial and falls
            // through to the snackbar.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Updates start only when the tracker itself marked a request as pending; the flag
                // is cleared first, so a repeated grant does not start them twice.
                if (tracker.permissionRequested)
                {
                    tracker.permissionRequested = false;
                    tracker.startLocationUpdates();
                }
            }
            else
            {
                tracker.permissionRequested = false;
                // On denial the snackbar offers a settings action through PermissionDeniedAction.
                tracker.showSnackbar(R.string.lts_permission_denied_explanation, R.string.lts_settings, new PermissionDeniedAction(tracker), 0);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with the observe call in onCreate.
        viewModel.noticeEvents.removeObservers(this);
    }

    @Override
    public void onBackPressed()
    {
        ConstraintLayout satInfoView = (ConstraintLayout) findViewById(R.id.satInfoHolder);
        if (satInfoView != null && satInfoView.getVisibility() == View.VISIBLE)
        {
            satInfoView.setVisibility(View.INVISIBLE);
            return;
        }

        boolean searchHandled = false;

        // "n/a" stands for no fragment or an untagged fragment in the container, and it matches
        // none of the cases below.
        String focusedFragment = "n/a";
        Fragment visibleFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (visibleFragment != null && visibleFragment.getTag() != null)
        {
            focusedFragment = visibleFragment.getTag();
        }

        try
        {
            // Prevent closing the app in some situations and reset search
            if ("FRAGMENT_MAP".equals(focusedFragment) && mapFragment != null)
            {
                // The buttons count as open only when the view exists and is VISIBLE; the search
                // counts as open when its SearchView is not iconified.
                boolean mapTypeButtonsVisible = mapFragment.rootView != null && mapFragment.rootView.findViewById(R.id.map_type_buttons) != null && mapFragment.rootView.findViewById(R.id.map_type_buttons).getVisibility() == View.VISIBLE;
                boolean mapSearchVisible = mapFragment.rootView != null && mapFragment.rootView.findViewById(R.id.map_search_field) != null && !((SearchView) mapFragment.rootView.findViewById(R.id.map_search_field)).isIconified();
                if (mapTypeButtonsVisible || mapSearchVisible)
                {
                    // Checked again because this branch is also taken when only the search is
                    // open; closeSearch runs in either case.
                    if (mapFragment.rootView != null && mapFragment.rootView.findViewById(R.id.map_type_buttons) != null && mapFragment.rootView.findViewById(R.id.map_type_buttons).getVisibility() == View.VISIBLE)
                    {
                        mapFragment.rootView.findViewById(R.id.map_type_buttons).setVisibility(View.INVISIBLE);
                    }

                    mapFragment.closeSearch();
                    searchHandled = true;
                }
                else
                {
                    boolean bottomSheetExpanded = false;
                    if (mapFragment.rootView != null)
                    {
                        // The behavior is looked up again from the current root view each time, so
                        // the state read below is that of the sheet now on screen.
                        mapFragment.bottomSheet = BottomSheetBehavior.from(mapFragment.rootView.findViewById(R.id.bottomSheetMap));
                        int state = mapFragment.bottomSheet.getState();
                        // Both expanded and half-expanded count as open; collapsed or hidden
                        // sheets let the press go on to the back stack.
                        bottomSheetExpanded = state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_HALF_EXPANDED;
                    }

                    if (bottomSheetExpanded)
                    {
                        searchHandled = true;
                        mapFragment.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    else
                    {
                        searchHandled = false;
                    }
                }
            }
            else if ("FRAGMENT_MAP_3D".equals(focusedFragment) && map3DFragment != null)
            {
                // Same checks as for the 2D map, but with the globe's own view ids.
                final boolean mapTypeButtonsVisible = map3DFragment.rootView != null && map3DFragment.rootView.findViewById(R.id.map_3d_type_buttons) != null && map3DFragment.rootView.findViewById(R.id.map_3d_type_buttons).getVisibility() == View.VISIBLE;
                final boolean mapSearchVisible = map3DFragment.rootView != null && map3DFragment.rootView.findViewById(R.id.map_3d_search_field) != null && !((SearchView) map3DFragment.rootView.findViewById(R.id.map_3d_search_field)).isIconified();
                if (mapTypeButtonsVisible || mapSearchVisible)
                {
                    if (map3DFragment.rootView != null && map3DFragment.rootView.findViewById(R.id.map_3d_type_buttons) != null && map3DFragment.rootView.findViewById(R.id.map_3d_type_buttons).getVisibility() == View.VISIBLE)
                    {
                        map3DFragment.rootView.findViewById(R.id.map_3d_type_buttons).setVisibility(View.INVISIBLE);
                    }

                    // The globe uses clearSearch instead of closeSearch.
                    map3DFragment.clearSearch();
                    searchHandled = true;
                }
                else
                {
                    boolean bottomSheetExpanded = false;
                    if (map3DFragment.rootView != null)
                    {
                        map3DFragment.bottomSheet = BottomSheetBehavior.from(map3DFragment.rootView.findViewById(R.id.bottomSheetMap));
                        int state = map3DFragment.bottomSheet.getState();
                        bottomSheetExpanded = state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_HALF_EXPANDED;
                    }

                    if (bottomSheetExpanded)
                    {
                        searchHandled = true;
                        if (map3DFragment.rootView != null)
                        {
                            try
                            {
                                ImageView satInfoImageView = map3DFragment.rootView.findViewById(R.id.satInfo);
                                // Unlike the 2D map, collapsing the globe's sheet also shows the
                                // satInfo image again.
                                map3DFragment.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                satInfoImageView.setVisibility(View.VISIBLE);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        searchHandled = false;
                    }
                }
            }
            else if ("FRAGMENT_PREDICTION".equals(focusedFragment))
            {
                // Without a predictions fragment reference, the press goes straight to the back
                // stack.
                if (predictionFragment == null)
                {
                    searchHandled = false;
                }
                else
                {
                    // The predictions search counts as active when its field has focus or its
                    // result list is visible.
                    boolean predictionsSearchActive = (predictionFragment.rootView != null && predictionFragment.rootView.findViewById(R.id.predictions_search_field) != null && ((SearchView) predictionFragment.rootView.findViewById(R.id.predictions_search_field)).isFocused()) || (predictionFragment.rootView != null && predictionFragment.rootView.findViewById(R.id.predictions_search_items) != null && predictionFragment.rootView.findViewById(R.id.predictions_search_items).getVisibility() == View.VISIBLE);
                    if (predictionsSearchActive)
                    {
                        predictionFragment.closeSearch();
                        searchHandled = true;
                    }
                    else
                    {
                        searchHandled = false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure in any of these checks is only printed; whatever searchHandled held by
            // then decides what follows.
            e.printStackTrace();
        }

        if (searchHandled)
        {
            // Stop here if search was reset or bottom bar closed
            return;
        }

        // The position of each tag in this list is the position of its drawer menu item, the same
        // mapping the switch below uses.
        final List<String> fragments = Arrays.asList("FRAGMENT_MAP", "FRAGMENT_MAP_3D", "FRAGMENT_PREDICTION", "FRAGMENT_SETTINGS", "FRAGMENT_HELP", "FRAGMENT_ABOUT");

        FragmentManager fm = getSupportFragmentManager();
        // The entry at count - 2 is the one that becomes the top after the pop. For example, with
        // [INTRO, MAP, SETTINGS] it is FRAGMENT_MAP, at index 0, so menu item 0's id is posted.
        if (fm.getBackStackEntryCount() > 1)
        {
            // Handle custom back stack for simple fragments
            String backStackEntryName = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName();

            final int index = fragments.indexOf(backStackEntryName);
            int itemId = 0;
            // A tag not in the list, such as FRAGMENT_INTRO, gives index -1 and posts fragment_id
            // 0.
            if (index > -1 && index < navView.getMenu().size())
            {
                itemId = navView.getMenu().getItem(index).getItemId();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_id", itemId);
            ViewModelItem item = new ViewModelItem(EventType.NOTICE_FRAGMENT_CHANGED, bundle);
            // Posted before super.onBackPressed, so observers hear about the coming screen before
            // it changes.
            viewModel.actionEvents.setValue(item);
        }

        // Close some things after back
        super.onBackPressed();
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START))
        {
            drawerLayout.closeDrawer(Gravity.START);
        }

        // Reselect or end
        if (fm.getBackStackEntryCount() > 0)
        {
            String currentFragment = "n/a";
            Fragment currentVisibleFragment = fm.findFragmentById(R.id.fragment_container);
            if (currentVisibleFragment != null && currentVisibleFragment.getTag() != null)
            {
                currentFragment = currentVisibleFragment.getTag();
            }

            // The menu positions used below are 0 map, 1 globe, 2 predictions, 3 settings, 4 help
            // and 5 about, matching the fragments list above.
            navView = (NavigationView) findViewById(R.id.nav_view);
            switch (currentFragment)
            {
                case "FRAGMENT_MAP":
                    navView.getMenu().getItem(0).setChecked(true);
                    return;
                case "FRAGMENT_MAP_3D":
                    navView.getMenu().getItem(1).setChecked(true);
                    return;
                case "FRAGMENT_SETTINGS":
                    navView.getMenu().getItem(3).setChecked(true);
                    return;
                case "FRAGMENT_PREDICTION":
                    navView.getMenu().getItem(2).setChecked(true);
                    return;
                case "FRAGMENT_INTRO":
                    break;
                case "FRAGMENT_HELP":
                    navView.getMenu().getItem(4).setChecked(true);
                    return;
                case "FRAGMENT_ABOUT":
                    navView.getMenu().getItem(5).setChecked(true);
                    return;
                default:
                    // An unknown tag only shows a warning, and the app stays open.
                    Toast.makeText(TrackSat.this, "Warning. BackStack item not recognized: " + currentFragment, Toast.LENGTH_LONG).show();
                    return;
            }
        }
        else
        {
            Toast.makeText(TrackSat.this, "There is no more BackStack items, finishing activity.", Toast.LENGTH_LONG).show();
        }
        // Reached after the intro case or when the stack is empty; it finishes this activity and
        // the ones below it in the task.
        finishAffinity();
    }

    /**
     * Runs for every drawer selection. It may show an interstitial, opens the chosen screen unless
     * that item is already checked, and always posts NOTICE_FRAGMENT_CHANGED with the item id.
     */
    public void selectMenuItem(int itemId)
    {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Raised even when the chosen item is already on screen, so reselecting still brings the
        // next ad closer.
        adCounter++;
        if (!fragmentMapDirty)
        {
            fragmentMapDirty = true; // No ad on the first load
        }
        else
        {
            // With the default "4", and once the first call has set fragmentMapDirty, an ad is due
            // at counter values 4, 8, 12 and so on.
            int adFreq = Integer.parseInt(appConfig.properties.getProperty("AD_MOB_FREQ", "4"));
            // No ad is shown when the system setting "firebase.test.lab" reads "true".
            if (adCounter % adFreq == 0 && !"true".equals(android.provider.Settings.System.getString(getContentResolver(), "firebase.test.lab")))
            {
                // A due ad is still skipped until one has loaded and the stored first-open unlock
                // time has passed.
                if (interstitialAd != null && prefs.firstOpenTime < (new Date().getTime()))
                {
                    interstitialAd.show(TrackSat.this);
                }
            }
        }
        // These three strings are used only for the analytics event of the branch taken.
        String screenClass;
        String screenName;
        String screenItem;
        if (itemId == R.id.menu_item_map)
        {
            // Each branch acts only when its item is not already checked, so reselecting the
            // current screen adds no back stack entry.
            if (navView.getCheckedItem() == null || navView.getCheckedItem().getItemId() != R.id.menu_item_map)
            {
                screenClass = "FragmentMap";
                screenName = "Map";
                screenItem = "FRAGMENT_MAP";
                // The 2D map fragment is reused when it exists, so it keeps its satellites and
                // state. The globe and predictions branches below always create a new fragment and
                // replace the field.
                if (mapFragment == null)
                {
                    mapFragment = new SatelliteMapFragment();
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, mapFragment, "FRAGMENT_MAP");
                transaction.addToBackStack("FRAGMENT_MAP");
                transaction.commit();
                drawerLayout.closeDrawers();

                navView.setCheckedItem(itemId);
                logScreenEvent(itemId, screenItem, "navigation-item", FirebaseAnalytics.Event.SCREEN_VIEW, screenClass, screenName);
            }
        }
        else if (itemId == R.id.menu_item_map_3d)
        {
            if (navView.getCheckedItem() == null || navView.getCheckedItem().getItemId() != R.id.menu_item_map_3d)
            {
                screenClass = "FragmentMap3D";
                screenName = "Globe";
                screenItem = "FRAGMENT_MAP_3D";
                map3DFragment = new Map3DFragment();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, map3DFragment, "FRAGMENT_MAP_3D");
                transaction.addToBackStack("FRAGMENT_MAP_3D");
                transaction.commit();
                drawerLayout.closeDrawers();

                navView.setCheckedItem(itemId);
                logScreenEvent(itemId, screenItem, "navigation-item", FirebaseAnalytics.Event.SCREEN_VIEW, screenClass, screenName);
            }
        }
        else if (itemId == R.id.menu_item_predictions)
        {
            if (navView.getCheckedItem() == null || navView.getCheckedItem().getItemId() != R.id.menu_item_predictions)
            {
                screenClass = "FragmentPrediction";
                screenName = "Prediction";
                screenItem = "FRAGMENT_PREDICTION";
                predictionFragment = new PredictionsFragment();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, predictionFragment, "FRAGMENT_PREDICTION");
                transaction.addToBackStack("FRAGMENT_PREDICTION");
                transaction.commit(); // Update GUI
                drawerLayout.closeDrawers(); // Close drawer

                navView.setCheckedItem(itemId);
                logScreenEvent(itemId, screenItem, "navigation-item", FirebaseAnalytics.Event.SCREEN_VIEW, screenClass, screenName);
            }
        }
        else if (itemId == R.id.menu_item_settings)
        {
            if (navView.getCheckedItem() == null || navView.getCheckedItem().getItemId() != R.id.menu_item_settings)
            {
                screenClass = "FragmentSettings";
                screenName = "Settings";
                screenItem = "FRAGMENT_SETTINGS";
                // Settings, help and about fragments are created on each visit and are not kept in
                // fields.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, new SettingsFragment(), "FRAGMENT_SETTINGS");
                transaction.addToBackStack("FRAGMENT_SETTINGS");
                transaction.commit();
                drawerLayout.closeDrawers();

                navView.setCheckedItem(itemId);
                logScreenEvent(itemId, screenItem, "navigation-item", FirebaseAnalytics.Event.SCREEN_VIEW, screenClass, screenName);
            }
        }
        else if (itemId == R.id.menu_item_help)
        {
            if (navView.getCheckedItem() == null || navView.getCheckedItem().getItemId() != R.id.menu_item_help)
            {
                screenClass = "FragmentHelp";
                screenName = "Help";
                screenItem = "FRAGMENT_HELP";
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, new HelpFragment(), "FRAGMENT_HELP");
                transaction.addToBackStack("FRAGMENT_HELP");
                transaction.commit();
                drawerLayout.closeDrawers();

                navView.setCheckedItem(itemId);
                logScreenEvent(itemId, screenItem, "navigation-item", FirebaseAnalytics.Event.SCREEN_VIEW, screenClass, screenName);
            }
        }
        else if (itemId == R.id.menu_item_about)
        {
            if (navView.getCheckedItem() == null || navView.getCheckedItem().getItemId() != R.id.menu_item_about)
            {
                screenClass = "FragmentAbout";
                screenName = "About";
                screenItem = "FRAGMENT_ABOUT";
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, new AboutFragment(), "FRAGMENT_ABOUT");
                transaction.addToBackStack("FRAGMENT_ABOUT");
                transaction.commit();
                drawerLayout.closeDrawers();

                navView.setCheckedItem(itemId);
                logScreenEvent(itemId, screenItem, "navigation-item", FirebaseAnalytics.Event.SCREEN_VIEW, screenClass, screenName);
            }
        }

        // Posted for every id, including a reselected or unknown one, with the id under
        // "fragment_id".
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", itemId);
        ViewModelItem item = new ViewModelItem(EventType.NOTICE_FRAGMENT_CHANGED, bundle);
        viewModel.actionEvents.setValue(item);
    }

    public final void setupListeners()
    {
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The top bar image is visible only while the drawer is fully closed; any slide offset
        // other than 0, or an open drawer, hides it.
        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerStateChanged(int newState) {}
            @Override
            public void onDrawerOpened(View drawerView)
            {
                topBarsView.setVisibility(View.GONE);
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                topBarsView.setVisibility(slideOffset == 0 ? View.VISIBLE : View.GONE);
            }
            @Override
            public void onDrawerClosed(View drawerView)
            {
                topBarsView.setVisibility(View.VISIBLE);
            }
        };
        // Register the drawer listener
        drawerLayout.addDrawerListener(drawerListener);
        // A tap on the top bars toggles the drawer; only opening it posts NOTICE_TOP_BARS_OPENED.
        topBarsView.setOnClickListener(view ->
        {
            if (drawerLayout.isOpen())
            {
                drawerLayout.closeDrawer(Gravity.START);
            }
            else
            {
                drawerLayout.openDrawer(Gravity.START);
                viewModel.actionEvents.setValue(new ViewModelItem(EventType.NOTICE_TOP_BARS_OPENED, new Bundle()));
            }
        });

        navView.setNavigationItemSelectedListener(item -> {
            selectMenuItem(item.getItemId());
            // Returning true marks the tapped item as the selected one in the navigation view.
            return true;
        });

        ((ImageView) findViewById(R.id.satInfoBack)).setOnClickListener(v -> {
            try
            {
                // The selection is cleared at once. The hide work is handed to the listener
                // attached to the click animation.
                satInfoPanel.selected = null;
                try
                {
                    HideInfoTask hideTask = new HideInfoTask(satInfoPanel);
                    Animation animation = AnimationUtils.loadAnimation(satInfoPanel.activity, R.anim.image_click_alpha_scale);
                    v.startAnimation(animation);
                    animation.setAnimationListener(new RunnableAnimationListener(hideTask));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
        ((ImageView) findViewById(R.id.satInfoFindMore)).setOnClickListener(v -> {
            try
            {
                // Actions are optional; with no findMore or favorite action set, a tap does
                // nothing. When set, the action gets the currently selected satellite, which may
                // be null.
                if (satInfoPanel.findMoreAction != null)
                {
                    satInfoPanel.findMoreAction.onEvent(satInfoPanel.selected);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
        ImageView shareButton = ((ImageView) findViewById(R.id.satInfoShare));
        shareButton.setOnClickListener(v -> {
            try
            {
                // Sharing runs only on API 26 (O) and later, and the button is hidden below that
                // level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    shareScreen(v);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
        shareButton.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.VISIBLE : View.GONE);
        ((ImageView) findViewById(R.id.satInfoFavorite)).setOnClickListener(v -> {
            try
            {
                if (satInfoPanel.favoriteAction != null)
                {
                    satInfoPanel.favoriteAction.onEvent(satInfoPanel.selected);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
    }

    public void viewTerms(View v)
    {
        // Terms, what's new and privacy policy each open the link string from resources with an
        // ACTION_VIEW intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_terms))));
    }

    public void whatsNew(View v)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_whats_new))));
    }

    public void resetConsent(View v)
    {
        // Outside the EEA only a toast is shown. Inside, the stored consent is reset, and a new
        // ConsentController replaces the old one.
        if (inEea)
        {
            consentForm.consentInfo.reset();
            consentForm = new ConsentController(this, getString(R.string.app_privacy_policy), this);
        }
        else
        {
            Toast.makeText(this, getString(R.string.app_privacy_policy_not_eea), Toast.LENGTH_LONG).show();
        }
    }

    public void updateLocation(Location location)
    {
        // Only the device location is replaced; getLocation still prefers an enabled saved
        // location. Observers get NOTICE_DYNAMIC_POSITION_SET with an empty bundle.
        deviceLocation = new GeoLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
        ViewModelItem item = new ViewModelItem(EventType.NOTICE_DYNAMIC_POSITION_SET, new Bundle());
        viewModel.actionEvents.setValue(item);
    }

    /**
     * Builds savedLocation from the two custom coordinate strings in the settings. If either is
     * empty or parses to 0, the static field keeps its previous value, which can be null.
     */
    public final void loadSavedLocation()
    {
        String latStr = prefs.locationCustomLat;
        String lonStr = prefs.locationCustomLng;

        if ("".equals(latStr) || "".equals(lonStr))
        {
            return;
        }
        // Parsed with pattern "0.####" in Locale.US; a coordinate that parses to exactly 0 counts
        // as not set, so for example latitude "0" leaves savedLocation unchanged.
        if (BitmapUtils.parseNumber(latStr, "0.####", Locale.US) == 0 || BitmapUtils.parseNumber(lonStr, "0.####", Locale.US) == 0)
        {
            return;
        }
        // A typed location has no height, so its altitude is 0.
        savedLocation = new GeoLocation(BitmapUtils.parseNumber(latStr, "0.####", Locale.US), BitmapUtils.parseNumber(lonStr, "0.####", Locale.US), 0);
    }

    /**
     * The order of choice is an enabled saved location, then the last device fix, then
     * defaultLocation. For example, with the custom location enabled but savedLocation null, a
     * device fix is returned if there is one, else (0, 0, 0).
     */
    public GeoLocation getLocation()
    {
        // User can select what location to use as default
        if (savedLocation != null && prefs.customLocationEnabled)
        {
            return savedLocation;
        }

        if (deviceLocation != null)
        {
            return deviceLocation;
        }

        return defaultLocation;
    }

    public void initializeAds(ConsentStatus status)
    {
        // Only NON_PERSONALIZED turns personalized ads off; any other status, including unknown,
        // keeps them on.
        personalizedAds = (status != ConsentStatus.NON_PERSONALIZED);
        // Initialization runs once per activity, but an interstitial is loaded on every call.
        if (!consentRequested)
        {
            consentRequested = true;
            // Initialize the Mobile Ads SDK
            SilentCallback initListener = new SilentCallback(this);
            MobileAds.initialize(this, initListener);
        }
        // Load ad
        loadInterstitial();
    }

    public void viewPrivacyPolicy(View view)
    {
        //show PrivacyPolicy
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_privacy_policy))));
    }

    public final void requestReview()
    {
        // A positive lastReviewTime means a review time is already scheduled; otherwise the first
        // one is scheduled below.
        if (prefs.lastReviewTime > 0)
        {
            // Visited before. App is not new.
            if (prefs.lastReviewTime < (new Date().getTime()))
            {
                // Periodical trigger
                final ReviewManager manager = ReviewManagerFactory.create(this);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                class ReviewRequestListener implements OnCompleteListener<ReviewInfo>
                {
                    @Override
                    public void onComplete(Task<ReviewInfo> task)
                    {
                        // We got the ReviewInfo object
                        try
                        {
                            // On a failed request getResult throws, and the catch prints it, so
                            // the flow is launched only after a successful request.
                            ReviewInfo reviewInfo = task.getResult();
                            if (task.isSuccessful())
                            {
                                Task<Void> flow = manager.launchReviewFlow(TrackSat.this, reviewInfo);
                                // Completion of the launched flow goes to ReviewCompleteListener
                                // on the main thread.
                                flow.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new ReviewCompleteListener(TrackSat.this));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                request.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new ReviewRequestListener());
            }
        }
        else
        {
            // Schedules the first review REVIEW_FREQ_CAP days ahead; the default "10" adds 10 * 24
            // * 60 * 60 * 1000 = 864,000,000 ms to now.
            prefs.saveLong("LAST_REVIEW_TIME_KEY", (new Date().getTime() + Long.parseLong(appConfig.properties.getProperty("REVIEW_FREQ_CAP", "10")) * 24L * 60L * 60L * 1000L)); // After X days
        }
    }

    public final void loadInterstitial()
    {
        AdRequest adRequest;

        // personalizedAds is set by initializeAds just before this runs.
        if (personalizedAds)
        {
            // Default request
            adRequest = new AdRequest.Builder().build();
        }
        else
        {
            Bundle extras = new Bundle();
            // A non-personalized request carries the network extra "rdp" = 1 through AdMobAdapter.
            extras.putInt("rdp", 1);
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }

        // The load result goes to TrackSatListener; selectMenuItem shows interstitialAd only once
        // that field is non-null.
        InterstitialAd.load(this, getResources().getString(R.string.admob_ad_unit_id), adRequest, new TrackSatListener(this));
    }

    public void shareScreen(View v)
    {
        try
        {
            ScreenshotHelper screenshotHelper = new ScreenshotHelper();

            String currentFragment = "n/a";
            Fragment visibleFragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if (visibleFragment != null && visibleFragment.getTag() != null)
            {
                currentFragment = visibleFragment.getTag();
            }

            View rootView = findViewById(R.id.main_activity_container);
            Surface surface = null;
            // A surface is taken only when the globe is on screen and its world window exists.
            if (currentFragment.equals("FRAGMENT_MAP_3D") && map3DFragment != null && map3DFragment.worldWindow != null)
            {
                surface = map3DFragment.worldWindow.getHolder().getSurface();
            }

            boolean satInfoOpened;
            try
            {
                // Any failure while reading the panel's visibility counts as a closed panel.
                satInfoOpened = satInfoPanel.activity.findViewById(R.id.satInfoHolder).getVisibility() == View.VISIBLE;
            }
            catch (Exception e)
            {
                satInfoOpened = false;
            }
            // The globe is captured from its drawing surface only while the info panel is closed;
            // any other screen, or an open panel, goes through a view capture of the whole
            // container.
            if (!satInfoOpened && surface != null)
            {
                // Take a shot of the 3D surface
                screenshotHelper.captureSurface(surface, this, new Rect(0, 0, rootView.getWidth(), rootView.getHeight()), surfaceShotCallback);
            }
            else
            {
                // Take a shot in another way
                screenshotHelper.captureView(rootView, this, shareCallback, true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(TrackSat.this, "Can't take screenshot, try again later. " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles a globe surface shot. It then captures the bottom sheet, places that image on the
     * surface image, adds a logo and a timestamp, saves the result and offers it to a share
     * chooser.
     */
    public final ScreenshotCallback surfaceShotCallback = new ScreenshotCallback()
    {
        @Override
        public void onScreenshot(Bitmap mapViewBitmap, Uri filename)
        {
            final ScreenshotHelper screenshotHelper = new ScreenshotHelper();
            View bottomSheetLayout = findViewById(R.id.bottomSheetMap);
            // Without a bottom sheet in the layout nothing is shared, and only a toast explains
            // why.
            if (bottomSheetLayout == null)
            {
                Toast.makeText(TrackSat.this, "Can't take screenshot, try again later. Error: Can't find a bottom layout.", Toast.LENGTH_LONG).show();
                return;
            }
            screenshotHelper.captureView(bottomSheetLayout, TrackSat.this, new ScreenshotCallback()
            {
                @Override
                public void onScreenshot(Bitmap drawerViewBitmap, Uri fileName)
                {
                    // Combine the map with the bottom sheet
                    final Bitmap tmpBitmap = BitmapUtils.overlay(mapViewBitmap, drawerViewBitmap, new Rect(0, 0, 0, bottomSheetLayout.getTop()));

                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_tracksat_txt_plain, null);
                    // The logo is 64 dp square; at a density of 2.75 that is (int) 176 pixels on
                    // each side.
                    final Bitmap logoBitmap = imageUtils.drawableToBitmap(drawable, (int) (64 * displayMetrics.density), (int) (64 * displayMetrics.density));

                    Bitmap mappedBitmap = BitmapUtils.overlay(tmpBitmap, logoBitmap, new Rect(0, 0, 15, 15));
                    // Screen txt. timestamp
                    Bitmap tmpTextBitmap = BitmapUtils.textToBitmap(BitmapUtils.formatNow("yyyy-MM-dd HH:mm:ss"), 10 * displayMetrics.density, Color.LTGRAY);
                    // The timestamp goes to the lower right corner with a 5 pixel margin; for
                    // example, a 1080 x 2340 image and a 200 x 30 text give 875 and 2305.
                    Bitmap stampedBitmap = BitmapUtils.overlay(mappedBitmap, tmpTextBitmap, new Rect(0, 0, mappedBitmap.getWidth() - tmpTextBitmap.getWidth() - 5, mappedBitmap.getHeight() - tmpTextBitmap.getHeight() - 5));

                    // The share intent carries only the uri that saveBitmap returns, so the
                    // bitmaps below can be recycled once the chooser is started.
                    Uri uri = screenshotHelper.saveBitmap(TrackSat.this, stampedBitmap, null);
                    // Share result
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_TEXT, "TrackSat - Satellite tracker");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setDataAndType(uri, "image/*");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Share with"));
                    // Every share is logged as SELECT_CONTENT with item id 0 and the label
                    // "TRACKSAT".
                    logScreenEvent(0, "TRACKSAT", "sharing-item", FirebaseAnalytics.Event.SELECT_CONTENT, "TrackSat", "TrackSat");

                    // Free memory
                    tmpBitmap.recycle();
                    logoBitmap.recycle();
                    mappedBitmap.recycle();
                    stampedBitmap.recycle();
                }

                @Override
                public void onError(int code)
                {
                    Toast.makeText(TrackSat.this, "Can't take screenshot, try again later. Error code: " + code, Toast.LENGTH_LONG).show();
                }
            }, false);

        }
        @Override
        public void onError(int errorCode)
        {
            Toast.makeText(TrackSat.this, "Can't take screenshot, try again later. Error code: " + errorCode, Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Handles a view capture: it adds only the logo, with no timestamp, then saves and shares the
     * image the same way as the surface path. Any failure is only printed.
     */
    public final ScreenshotCallback shareCallback = new ScreenshotCallback()
    {
        @Override
        public void onScreenshot(Bitmap viewBitmap, Uri fileName)
        {
            try
            {
                final ScreenshotHelper screenshotHelper = new ScreenshotHelper();
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_tracksat_txt_plain, null);
                final Bitmap logoBitmap = imageUtils.drawableToBitmap(drawable, (int) (64 * displayMetrics.density), (int) (64 * displayMetrics.density));

                Bitmap mappedBitmap = BitmapUtils.overlay(viewBitmap, logoBitmap, new Rect(0, 0, 15, 15));

                Uri uri = screenshotHelper.saveBitmap(TrackSat.this, mappedBitmap, null);
                // Share result
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_TEXT, "TrackSat - Satellite tracker");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setDataAndType(uri, "image/*");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share with"));
                logScreenEvent(0, "TRACKSAT", "sharing-item", FirebaseAnalytics.Event.SELECT_CONTENT, "TrackSat", "TrackSat");

                // Free memory
                logoBitmap.recycle();
                mappedBitmap.recycle();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode)
        {
            Toast.makeText(TrackSat.this, "Can't take screenshot, try again later. Error code: " + errorCode, Toast.LENGTH_LONG).show();
        }
    };


    /**
     * The parameters map to analytics fields as follows: menuLabel goes to both ITEM_NAME and
     * VALUE, menuName to CONTENT_TYPE, itemName to SCREEN_CLASS and itemValue to SCREEN_NAME;
     * eventName is the event's name.
     */
    public void logScreenEvent(int menuId, String menuLabel, String menuName, String eventName, String itemName, String itemValue)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, menuId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, menuLabel);
        bundle.putString(FirebaseAnalytics.Param.VALUE, menuLabel);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, menuName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, itemName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, itemValue);
        try
        {
            // A logging failure is printed and never stops the navigation or share that called it.
            analytics.logEvent(eventName, bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A static nested class with a WeakReference, so a handler still holding queued work does not
     * keep a destroyed activity alive.
     */
    public static class SatelliteMapHandler extends SatHandler
    {
        public final WeakReference<TrackSat> activityRef;

        public SatelliteMapHandler(TrackSat activity)
        {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void openMap(ArrayList<Satellite> result)
        {
            TrackSat activity = activityRef.get();
            // Once the activity has been collected, the satellite list is dropped.
            if (activity == null)
            {
                return;
            }

            if (activity.fragmentManager == null)
            {
                activity.fragmentManager = activity.getSupportFragmentManager();
            }

            activity.satellites = result;
            SatelliteMapFragment mapFragment = activity.mapFragment;
            // An existing 2D map fragment is reused, and the new satellite list is set on it.
            if (mapFragment == null)
            {
                mapFragment = new SatelliteMapFragment();
            }
            activity.mapFragment = mapFragment;
            mapFragment.satellites = activity.satellites;

            try
            {
                // Any failure while checking the map item is only printed; the map still opens.
                activity.navView.setCheckedItem(R.id.menu_item_map);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Frees the orientation that onCreate fixed while the intro was showing.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.fragment_container, activity.mapFragment, "FRAGMENT_MAP");
            transaction.addToBackStack("FRAGMENT_MAP");
            transaction.commit();
            // "navigation-item-auto" marks this map opening apart from one chosen in the drawer,
            // which logs "navigation-item".
            activity.logScreenEvent(R.id.menu_item_map, "FRAGMENT_MAP", "navigation-item-auto", FirebaseAnalytics.Event.SCREEN_VIEW, "FragmentMap", "Map");
        }
    }
}

/*
 * Builds the settings screen. onCreateView inflates the layout and keeps the root view, and
 * onActivityCreated then fills that view from the host TrackSat activity's prefs, the data-source
 * string arrays and the files on disk, giving each control a listener object that holds this
 * fragment. The source choice drives a dropdown, an update button and a file-age label, the
 * checkboxes mirror stored display flags, and two text fields hold a custom location whose save
 * button follows updateSaveButton. The static helpers let those listeners push a new satellite
 * list to the other screens, toggle a progress bar on the UI thread and hide the keyboard.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.config.AppConfig;
import app.core.BitmapUtils;
import app.core.ConfigLoader;

import hr.renrivel.robertpetrovic.tracksat.R;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class SettingsFragment extends Fragment {
    public ConfigLoader preferences;
    /**
     * Supplies filesDir, the folder checked for source files when the dropdown is built.
     */
    public AppConfig sourceFileStore;
    /**
     * The host activity, cast once in onActivityCreated; its prefs set the starting state of every
     * control.
     */
    public TrackSat trackSat;

    public static final int INITIAL_INDEX = 0;
    public DisplayMetrics displayMetrics;

    public View rootView;
    /**
     * Stays -1 until onActivityCreated stores the current source's index in the full lists, where
     * favorites is index 0. It is still -1 afterwards if the stored source is not in the lists.
     */
    public int selectedIndex = -1;

    /**
     * Pushes the new satellite list to the prediction, 2D and 3D fragments. Each fragment has its
     * own try, so an exception skips only the rest of that block. Those exceptions are dropped
     * silently; a clearSelection failure is printed, and refreshMap still runs.
     */
    public static void updateSourceLists(SettingsFragment settingsFragment, ArrayList sats) {
        //Set updated source lists in all fragments
        try {
            ((TrackSat) settingsFragment.requireContext()).predictionFragment.satellites = sats;
            ((TrackSat) settingsFragment.requireContext()).predictionFragment.setupSearch();
            ((TrackSat) settingsFragment.requireContext()).predictionFragment.refreshPredictions(true);
        } catch (Exception e) {
        }

        // Each call re-casts requireContext to TrackSat. If that fails, or a fragment call throws,
        // the catch ends this block and the block's remaining calls are skipped.
        try {
            ((TrackSat) settingsFragment.requireContext()).mapFragment.satellites = sats;
            ((TrackSat) settingsFragment.requireContext()).mapFragment.clearSelection(true);
            ((TrackSat) settingsFragment.requireContext()).mapFragment.refreshOverlay();
        } catch (Exception e) {
        }

        try {
            ((TrackSat) settingsFragment.requireContext()).map3DFragment.satellites = sats;
            try {
                ((TrackSat) settingsFragment.requireContext()).map3DFragment.clearSelection(true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((TrackSat) settingsFragment.requireContext()).map3DFragment.refreshMap();
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sourceFileStore = new AppConfig(requireActivity());
        preferences = new ConfigLoader(requireContext());
        // Must be assigned before updateFileAge below, which calls getExternalFilesDir on it.
        trackSat = (TrackSat) requireContext();

        // Falls back to "favorites" when the property is absent, so the first dropdown entry then
        // reads "My favorites".
        String favoritesLabel = preferences.properties.getProperty("FAVORITES_LABEL", "favorites");
        // The four resource arrays are parallel: index i in each describes the same source. The
        // loop below indexes values by the length of names, so the arrays need equal lengths.
        ArrayList<String> dataSourcesLinks = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.data_sources_links)));
        ArrayList<String> dataSourcesValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.data_sources_values)));
        ArrayList<String> dataSourcesNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.data_sources_names)));
        ArrayList<String> dataSourceTypes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.data_source_types)));

        // Favorites comes first, then only the sources whose file exists under filesDir. For
        // example, with three sources and only the second on disk, the dropdown holds two entries.
        ArrayList<String> dropdownList = new ArrayList<>();
        dropdownList.add("My " + favoritesLabel);
        for (int i = 0; i < dataSourcesNames.size(); i++)
            if (new File(sourceFileStore.filesDir + dataSourcesValues.get(i)).exists())
                dropdownList.add(dataSourcesNames.get(i));

        // Special favorites tab, not available on the list so add it.
        dataSourcesLinks.add(0, favoritesLabel);
        // Inserting at 0 in all four lists keeps them aligned and shifts every source up by one.
        // Index 0 is then favorites in both the full lists and the dropdown, and every index below
        // refers to these shifted lists.
        dataSourcesValues.add(0, favoritesLabel);
        dataSourcesNames.add(0, "My " + favoritesLabel);
        dataSourceTypes.add(0, favoritesLabel);

        ArrayAdapter<String> dropDownAdapter = new ArrayAdapter<>(requireActivity(), R.layout.settings_dropdown_menu_popup_item, dropdownList);
        AutoCompleteTextView autoCompleteTextView = rootView.findViewById(R.id.filled_exposed_dropdown);

        autoCompleteTextView.setAdapter(dropDownAdapter);

        //Set default text in input field
        String defaultSatellitesSource = trackSat.prefs.dataSource;
        // An unknown source gives -1.
        int defaultIndex = dataSourcesValues.indexOf(defaultSatellitesSource);

        // Shows the age of the file named by the stored source, or the not-available text when no
        // such file exists.
        updateFileAge(defaultSatellitesSource);

        if (defaultSatellitesSource != null) {
            // setText with a filter flag needs API 17, so on older devices the field is left
            // empty.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    // false sets the text without filtering, so the dropdown doesn't open. With
                    // defaultIndex -1, get throws and the toast reports it.
                    autoCompleteTextView.setText(dataSourcesNames.get(defaultIndex), false);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Toast.makeText(requireContext(), "Can't set default satellites source, selected source doesn't exist in available list.", Toast.LENGTH_LONG).show();
                }
            }
        }

        TextView updateButton = rootView.findViewById(R.id.update_source_file);
        try {
            // INVISIBLE rather than GONE keeps the button's space in the layout. If defaultIndex
            // is -1, get throws and the button keeps its layout visibility.
            updateButton.setVisibility(favoritesLabel.equals(dataSourcesValues.get(defaultIndex)) ? View.INVISIBLE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A one-element array works as a mutable holder. The same array goes to both the select
        // and update listeners, so an index written by one is seen by the other.
        int[] selectedSource = {defaultIndex};

        selectedIndex = defaultIndex;
        SatelliteSelectListener selectListener = new SatelliteSelectListener(this, selectedSource, autoCompleteTextView, updateButton, favoritesLabel, dataSourcesValues);
        // The dropdown lists only the sources whose file exists, so the clicked name is mapped back
        // to its index in the full lists.
        autoCompleteTextView.setOnItemClickListener((p, v, position, id) -> selectListener.onItemClick(p, v, dataSourcesNames.indexOf(p.getItemAtPosition(position)), id));
        // Gets the full, shifted links, values and types lists, which use the same indices as
        // selectedSource.
        updateButton.setOnClickListener(new SatelliteUpdateListener(this, dataSourcesValues, favoritesLabel, dataSourcesLinks, dataSourceTypes, autoCompleteTextView, selectedSource, updateButton));

        //horizonCheckBox click
        CheckBox horizonCheckBox = rootView.findViewById(R.id.checkbox_horizon);
        // Each checkbox starts from its stored flag; its listener handles later clicks.
        horizonCheckBox.setChecked(trackSat.prefs.horizonEnabled);
        horizonCheckBox.setOnClickListener(new HorizonCheckListener(this));

        //orbitLineCheckBox click
        CheckBox orbitLineCheckBox = rootView.findViewById(R.id.checkbox_orbit_line);
        orbitLineCheckBox.setChecked(trackSat.prefs.orbitLineEnabled);
        orbitLineCheckBox.setOnClickListener(new OrbitLineCheckListener(this));

        //cameraCenteredCheckBox click
        CheckBox cameraCenteredCheckBox = rootView.findViewById(R.id.checkbox_camera_centered);
        cameraCenteredCheckBox.setChecked(trackSat.prefs.cameraCentered);
        cameraCenteredCheckBox.setOnClickListener(new CameraCenteredCheckListener(this));

        //dayNightOverlayCheckBox click
        CheckBox dayNightOverlayCheckBox = rootView.findViewById(R.id.checkbox_day_night_overlay);
        dayNightOverlayCheckBox.setChecked(trackSat.prefs.dayNightOverlayEnabled);
        dayNightOverlayCheckBox.setOnClickListener(new DayNightOverlayCheckListener(this));

        //dataSourceCheckBox click
        CheckBox dataSourceCheckBox = rootView.findViewById(R.id.checkbox_data_source_label_selected);
        dataSourceCheckBox.setChecked(trackSat.prefs.dataSourceLabelEnabled);
        dataSourceCheckBox.setOnClickListener(new DataSourceLabelCheckListener(this));

        //toolbarsCheckBox click
        CheckBox toolbarsCheckBox = rootView.findViewById(R.id.checkbox_map_toolbars);
        toolbarsCheckBox.setChecked(trackSat.prefs.mapToolbarsEnabled);
        toolbarsCheckBox.setOnClickListener(new MapToolbarsCheckListener(this));

        //location input
        Button saveButton = rootView.findViewById(R.id.location_save);
        EditText latText = rootView.findViewById(R.id.location_value_lat);
        EditText lngText = rootView.findViewById(R.id.location_value_lng);
        // The text is set before the watchers are attached, so these starting values don't trigger
        // the save-button check.
        latText.setText(trackSat.prefs.locationCustomLat);
        lngText.setText(trackSat.prefs.locationCustomLng);

        // Latitude and longitude get separate watcher objects, and each one receives both fields.
        latText.addTextChangedListener(new LocationTextWatcher(this, saveButton, latText, lngText));
        lngText.addTextChangedListener(new ValidationWatcher(this, saveButton, latText, lngText));

        //clear focus on EditText on outside click try to hide keyboard in such case
        ((ConstraintLayout) rootView.findViewById(R.id.settings_holder)).setOnClickListener(new ClearCoordinatesListener(this, lngText, latText));

        //Save button
        saveButton.setOnClickListener(new SaveLocationListener(this, latText, lngText, saveButton));

        //Update location from device
        Button locationUpdateButton = rootView.findViewById(R.id.location_dynamic_update);
        locationUpdateButton.setOnClickListener(new CurrentLocationListener(this));

        //Enable/disable location input
        //Enable/disable device location monitor
        CheckBox deviceLocationCheckBox = rootView.findViewById(R.id.checkbox_device_location_enabled);

        //Enable/disable custom location input
        CheckBox customLocationCheckBox = rootView.findViewById(R.id.checkbox_custom_location_enabled);
        // The coordinate fields and the save button are enabled only while custom location is
        // checked. CustomLocationListener gets the same views, plus the device checkbox and update
        // button, for later toggles.
        customLocationCheckBox.setChecked(trackSat.prefs.customLocationEnabled);
        latText.setEnabled(customLocationCheckBox.isChecked());
        lngText.setEnabled(customLocationCheckBox.isChecked());
        saveButton.setEnabled(customLocationCheckBox.isChecked());

        customLocationCheckBox.setOnClickListener(
                new CustomLocationListener(this, deviceLocationCheckBox, locationUpdateButton, latText, lngText, saveButton));
        //Enable/disable device location monitor
        deviceLocationCheckBox.setChecked(trackSat.prefs.deviceLocationEnabled);
        // With device location off, the update button is disabled and also GONE, so it takes no
        // space.
        locationUpdateButton.setEnabled(deviceLocationCheckBox.isChecked());
        locationUpdateButton.setVisibility(deviceLocationCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        deviceLocationCheckBox.setOnClickListener(
                new DeviceLocationListener(this, customLocationCheckBox, latText, lngText, saveButton, locationUpdateButton));
    }

    /**
     * Builds the path from the external files directory, a separator and the source name, then
     * formats the file's age as days plus the remaining hours and minutes. It does nothing if the
     * external directory is unavailable or the label is not in the layout.
     */
    public final void updateFileAge(String source) {
        TextView fileAge = rootView.findViewById(R.id.label_data_source_file_age);

        File externalDir = trackSat.getExternalFilesDir(null);
        if (externalDir != null && fileAge != null) {
            StringBuilder stringBuilder = PathUtils.newBuilder(externalDir.getAbsolutePath());
            stringBuilder.append(File.separator);
            File file = new File(PathUtils.concat(stringBuilder.toString(), source));

            String label;
            if (file.exists()) {
                // Each unit converts the same elapsed time, and modulo removes what the larger
                // unit already counts. For example, 26 h 30 min gives 1 day, 26 % 24 = 2 hours and
                // 1590 % 60 = 30 minutes.
                long sourceDays = TimeUnit.DAYS.convert(System.currentTimeMillis() - file.lastModified(), TimeUnit.MILLISECONDS);
                long sourceHours = TimeUnit.HOURS.convert(System.currentTimeMillis() - file.lastModified(), TimeUnit.MILLISECONDS);
                sourceHours = sourceHours % 24;
                long sourceMinutes = TimeUnit.MINUTES.convert(System.currentTimeMillis() - file.lastModified(), TimeUnit.MILLISECONDS);
                sourceMinutes = sourceMinutes % 60;

                // After the modulo, hours stay below 24 and minutes below 60, so the int casts
                // lose nothing.
                label = getString(R.string.settings_file_age, sourceDays, (int) sourceHours, (int) sourceMinutes);
            } else
                label = getString(R.string.settings_file_age_na);

            fileAge.setText(label);
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Setting proper margins depending on screen dimensions
        displayMetrics = getResources().getDisplayMetrics();

        // onActivityCreated and updateFileAge find all their views through rootView, so it must be
        // set here first.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        return rootView;
    }

    /**
     * Posts the progress-bar change to the UI thread, so callers on other threads can use it.
     * requireActivity throws when the fragment is detached; that exception is printed, not passed
     * to the caller.
     */
    public static void refreshOnUiThread(SettingsFragment settingsFragment, int visibility) {
        try {
            settingsFragment.requireActivity().runOnUiThread(new ProgressBarVisibilityTask(settingsFragment, visibility));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onResume() {
        super.onResume();

        // The same icon placement as the about screen: 12 dp margins scaled by density, and the
        // icon is shown unless the drawer is open.
        DrawerLayout drawer = requireActivity().findViewById(R.id.drawer_layout);
        ImageView mHamburger = requireActivity().findViewById(R.id.topBars);
        if (mHamburger != null) {
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) mHamburger.getLayoutParams();
            // Handle margins in various screen densities
            BitmapUtils.applyMargins(param, 12 * displayMetrics.density, 12 * displayMetrics.density, 0, 0);
            mHamburger.setLayoutParams(param);
            // The icon is made visible only when there is no drawer or drawer.isOpen() returns false.
            if (drawer == null || !drawer.isOpen())
                mHamburger.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button shows when both fields are filled or both are empty, and hides when exactly one
     * is filled. For example, lat "45.8" with an empty lng hides it. Whitespace counts as filled.
     */
    public static void updateSaveButton(SettingsFragment settingsFragment, Button saveButton, EditText latText, EditText lngText) {
        saveButton.setVisibility(
            (!"".equals(latText.getText().toString()) && !"".equals(lngText.getText().toString())) ||
                    ("".equals(latText.getText().toString()) && "".equals(lngText.getText().toString()))
                    ? View.VISIBLE
                    : View.GONE);
    }

    /**
     * The window token can come from any view in the window. latText also loses focus, so its
     * cursor leaves the field.
     */
    public static void hideKeyboard(SettingsFragment settingsFragment, EditText latText) {
        InputMethodManager imm = (InputMethodManager)
                settingsFragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(latText.getWindowToken(), 0);
        latText.clearFocus();
    }
}

/*
 * Screen that lists the app's satellites, lets the user search for one and pick it, and shows the
 * upcoming passes of that pick over the user's location. loadPredictions builds sorted
 * SatelliteListItem entries from TrackSat's satellites. setupSearch wires the search field and its
 * result list. showPredictionDetails fills the labels, checks the favorite state on the database
 * executor and computes passes on a TimeoutTaskExecutor. Background work reaches the views through
 * runOnUiThread, via setProgressVisibility, showPredictionList and updateFavoriteIcon, while
 * selectedStationId decides which pass result is applied and which item the star toggles.
 */
package app.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.settings.animation.ResizeAnimation;
import app.core.ConfigLoader;
import app.core.EventType;
import app.core.EventViewModel;
import app.core.PredictionAdapter;
import app.core.SatelliteListItem;
import app.core.SatelliteSearchAdapter;
import app.core.SettingsStore;
import app.core.BitmapUtils;
import app.settings.orbit.model.GeoLocation;
import app.settings.orbit.model.OrbitPredictor;
import app.settings.orbit.model.OrbitPredictors;
import app.settings.orbit.model.PassCalculator;
import app.settings.orbit.model.PassInfo;
import app.settings.orbit.model.Satellite;
import app.favorite.Favorite;
import app.favorite.FavoriteDao;
import app.task.TimeoutTaskExecutor;

import app.tracking.util.AppUtils;

import hr.renrivel.robertpetrovic.tracksat.R;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;
import hr.renrivel.robertpetrovic.tracksat.room_storage.favorites.AppDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PredictionsFragment extends Fragment
{
    public static final int DEFAULT_ID = 0;
    /**
     * Root of the inflated layout, set in onCreateView. Several methods use it without a null
     * check, so they must run after onCreateView.
     */
    public View rootView;
    /**
     * Id of the chosen satellite; 0 means none, because the favorite toggle only acts on ids above
     * 0. It is set by search clicks and restored in onActivityCreated.
     */
    public int selectedStationId;
    /**
     * Replaced by a new list in loadPredictions, so code still holding the old list does not see
     * later reloads.
     */
    public ArrayList<SatelliteListItem> predictions = new ArrayList<>();
    /**
     * Backing list handed to SatelliteSearchAdapter; updateSearchAdapter refills it as a copy of
     * predictions.
     */
    public ArrayList<SatelliteListItem> filteredPredictions = new ArrayList<>();
    public SatelliteSearchAdapter predictionAdapter;
    public DisplayMetrics displayMetrics;
    public EventViewModel viewModel;
    public ArrayList<Satellite> satellites;
    public ConfigLoader appConfig;
    public SettingsStore dataSourceSettings;
    /**
     * Gate for showPredictionList. showPredictionDetails sets it to false, and the first list
     * posted after that sets it back to true, so only one pass list is applied per pick.
     */
    public boolean canShowList = true;

    // region Fragment Overrides
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The context is cast to TrackSat, so the host must be a TrackSat. onResume reads both of
        // these settings.
        this.appConfig = ((TrackSat)requireContext()).appConfig;
        this.dataSourceSettings = ((TrackSat)requireContext()).prefs;

        // Restores the pick after recreation. This runs after onCreateView, so onResume opens the
        // details rather than the first refresh.
        if(savedInstanceState != null && savedInstanceState.containsKey("selStationID"))
            this.selectedStationId = savedInstanceState.getInt("selStationID");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TrackSat trackSat = (TrackSat)getActivity();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The label is shown only when the setting enables it and the chosen source is known.
        // Otherwise it is made invisible and keeps its layout space.
        if(this.dataSourceSettings != null && this.dataSourceSettings.dataSourceLabelEnabled)
        {
            ArrayList<String> values = new ArrayList<>(
                Arrays.asList(getResources().getStringArray(R.array.data_sources_values)));

            ArrayList<String> names = new ArrayList<>(
                Arrays.asList(getResources().getStringArray(R.array.data_sources_names)));

            String favoriteLabel = this.appConfig.properties
                    .getProperty("FAVORITES_LABEL", "favorites");

            // Prepending to both lists keeps names aligned with values. With the default label,
            // values[0] is "favorites" and names[0] is "My favorites", and every shipped entry
            // moves up one index.
            values.add(0, favoriteLabel);
            names.add(0, "My " + favoriteLabel);

            String source = this.dataSourceSettings.dataSource;

            // A source that is not in values leaves the label as it was.
            if(rootView != null && values.contains(source))
            {
                int pos = values.indexOf(source);
                String name = names.get(pos);
                TextView dataSourceLabel = this.rootView.findViewById(R.id.data_source_label);

                if(dataSourceLabel != null)
                {
                    dataSourceLabel.setText(getString(R.string.main_data_source_label, name));
                    dataSourceLabel.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            // The lookup throws when rootView is null; the exception is printed and resume
            // continues.
            try
            {
                TextView dataSourceLabel = this.rootView.findViewById(R.id.data_source_label);
                dataSourceLabel.setVisibility(View.INVISIBLE);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        final DrawerLayout drawerLayout = requireActivity().findViewById(R.id.drawer_layout);
        final ImageView bars = requireActivity().findViewById(R.id.topBars);

        if(bars != null)
        {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)bars.getLayoutParams();
            // Converts 12 dp to pixels for the first two margin values: at density 2.0 each one is
            // 24 px.
            BitmapUtils.applyMargins(lp, 12 * this.displayMetrics.density, 12
                    * this.displayMetrics.density, 0, 0);
            bars.setLayoutParams(lp);

            // Bars are shown when there is no drawer or its isOpen() returns false.
            if(drawerLayout == null || !drawerLayout.isOpen())
                bars.setVisibility(View.VISIBLE);
        }

        // Reopens the saved pick each time the screen resumes, which also recomputes its passes.
        for(SatelliteListItem prediction : this.predictions)
        {
            if(prediction.info.id == this.selectedStationId)
            {
                showPredictionDetails(prediction);
                break;
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The observer from onCreateView is bound to the activity, not to this fragment, so it
        // would stay active while the activity lives. This call drops the observers that the
        // activity owns on that LiveData.
        this.viewModel.actionEvents.removeObservers(this.requireActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stores the pick under the key that onActivityCreated reads back.
        outState.putInt("selStationID", this.selectedStationId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rv = inflater.inflate(R.layout.fragment_prediction, container, false);
        this.displayMetrics = requireActivity().getResources().getDisplayMetrics();
        this.rootView = rv;
        // The view model is scoped to the activity, so events posted by other screens of the same
        // activity reach this observer.
        this.viewModel = new ViewModelProvider(requireActivity()).get(EventViewModel.class);

        this.viewModel.actionEvents.observe(this.requireActivity(), vmItem ->
        {
            // A failure while handling an event, such as a missing payload, is printed and
            // ignored, and the observer stays registered.
            try
            {
                // Close the search when the top bars open or another fragment is shown
                if(EventType.NOTICE_TOP_BARS_OPENED == vmItem.actionType
                    || (EventType.NOTICE_FRAGMENT_CHANGED == vmItem.actionType
                        && vmItem.payload.getInt("fragment_id")
                            != R.id.menu_item_predictions))
                {
                    this.closeSearch();
                }
                else if(EventType.ACTION_DATA_CONFIG_CHANGE == vmItem.actionType)
                {
                    // A data configuration change rebuilds the list and reopens the current pick.
                    this.refreshPredictions(true);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        });

        // false: the first build does not open details; onResume does that.
        this.refreshPredictions(false);
        return rv;
    }
    // endregion

    // region Custom Methods
    public void closeSearch()
    {
        // Both views stay null when there is no view yet, and the call then does nothing.
        SearchView searchView = null;
        ListView searchItems = null;

        if(this.rootView != null)
        {
            // Hide the shit searchbar
            searchView = this.rootView.findViewById(R.id.predictions_search_field);
            searchItems = this.rootView.findViewById(R.id.predictions_search_items);
        }

        if(searchView != null)
        {
            // A null query with submit set to false empties the field without firing a submit.
            searchView.setQuery(null, false);
            searchView.clearFocus();
        }

        if(searchItems != null)
            searchItems.setVisibility(View.INVISIBLE);
    }

    public final void refreshPredictions(boolean selectItem)
    {
        // Sorts the satellites in place before loadPredictions builds items from them.
        if(this.satellites != null)
            Collections.sort(this.satellites);

        this.loadPredictions();

        // Setup search
        this.filteredPredictions.addAll(new ArrayList<>(this.predictions));

        try
        {
            // A failed search setup is only printed, so the pick is still reopened below.
            this.setupSearch();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if(selectItem)
        {
            for(SatelliteListItem prediction : this.predictions)
            {
                if(prediction.info.id == this.selectedStationId)
                {
                    this.showPredictionDetails(prediction);
                    break;
                }
            }
        }
    }

    public final void showPredictionDetails(SatelliteListItem item)
    {
        // Arms the showPredictionList gate for this pick before any background work starts.
        this.canShowList = false;
        GeoLocation location = ((TrackSat)requireActivity()).getLocation();

        TextView label3 = this.rootView.findViewById(R.id.item_predictions_3rd_label);
        TextView label2 = this.rootView.findViewById(R.id.satNameLabel);

        // Rounds the location to two decimals in the device locale and passes 120 as the third
        // argument; the same 120 is given to getPasses below.
        String message1 = getString(R.string.prediction_msg1, String.format(Locale.getDefault(), "%.2f",
                location.latitude), String.format(Locale.getDefault(), "%.2f", location.longitude), 120);

        String message2 = getString(R.string.prediction_msg2, item.info.name,
                item.info.id);

        label3.setText(message1);
        label2.setText(message2);
        ImageView shareBtn = this.rootView.findViewById(R.id.shareScreen);

        if(shareBtn != null)
        {
            // The share button is shown only from API 26 up; on older versions it is left as it
            // is.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                shareBtn.setVisibility(View.VISIBLE);
        }

        // Start the toggle favorite status when details are shown
        ImageView favoriteIcon = this.rootView.findViewById(R.id.favorite);

        if(favoriteIcon != null)
        {
            favoriteIcon.setVisibility(View.VISIBLE);

            // The favorite lookup reads the database, so it runs on the database executor. The
            // icon change goes back through updateFavoriteIcon without a re-sort.
            AppDatabase.executor.execute(() ->
            {
                try
                {
                    int[] favorites = AppDatabase.getInstance(PredictionsFragment.this
                            .getContext())
                            .favoriteDao()
                            .getAllIds();

                    // Any index above -1 means the item's id is among the stored favorite ids.
                    int index = AppUtils.indexOfValue(favorites, item.info.id);

                    if(index > -1)
                    {
                        // Mark as favorite
                        updateFavoriteIcon(PredictionsFragment.this,
                                R.drawable.ic_baseline_star_24_white,
                                false);
                    }
                    else
                    {
                        // Mark as not favorite
                        updateFavoriteIcon(PredictionsFragment.this,
                                R.drawable.ic_baseline_star_outline_24,
                                false);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            });
        }

        // The spinner shown here is hidden by showPredictionList or by the timeout path.
        this.setProgressVisibility(View.VISIBLE);

        // Execute asynchronously, with a timeout
        final TimeoutTaskExecutor executor = new TimeoutTaskExecutor(2);

        Runnable task = () ->
        {
            try
            {
                // Passes are computed from the current time for the item and the location that
                // were captured when the pick was made.
                PassCalculator pc = new PassCalculator(item.info, location);
                ArrayList<PassInfo> passes = new ArrayList<>(pc.getPasses(new Date(),
                        120, false));

                // A list for an earlier pick is dropped; the task of the current pick posts its own.
                if(item.info.id == this.selectedStationId)
                    this.showPredictionList(passes);
            }
            catch(Exception e)
            {
                // A failed computation still posts an empty list for the current pick, so its list
                // is emptied and the spinner hidden.
                e.printStackTrace();

                ArrayList<PassInfo> passes = new ArrayList<>();
                if(item.info.id == this.selectedStationId)
                    this.showPredictionList(passes);
            }

            // Shutting down the scheduler and clearing pending under the executor's lock stops
            // this one-shot executor from running anything more. The timeout path does the same
            // under the same lock.
            synchronized(executor)
            {
                executor.scheduler.shutdown();
                executor.pending.clear();
            }
        };

        // Unlike task, this path posts an empty list without checking the pick and hides the
        // spinner itself.
        Runnable onTimeout = () ->
        {
            synchronized(executor)
            {
                executor.scheduler.shutdown();
                executor.pending.clear();
            }

            ArrayList<PassInfo> passes = new ArrayList<>();
            this.showPredictionList(passes);
            this.setProgressVisibility(View.GONE);
        };

        // task and onTimeout are queued together as one TimedTask, and dispatch starts the
        // executor on it.
        executor.pending.offer(new TimeoutTaskExecutor.TimedTask(task, null, 5L, TimeUnit.MILLISECONDS,
                onTimeout, 1L, TimeUnit.MINUTES));
        executor.dispatch();
    }

    public final void setProgressVisibility(int visibility)
    {
        try
        {
            // Callable from background threads because the change is posted to the UI thread. A
            // detached fragment makes requireActivity throw; that exception is caught and printed.
            this.requireActivity().runOnUiThread(() ->
            {
                try
                {
                    LinearLayout loadingLayout = this.requireActivity()
                            .findViewById(R.id.progress_bar);
                    loadingLayout.setVisibility(visibility);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void showPredictionList(final ArrayList<PassInfo> passes)
    {
        try
        {
            // Only the first call after showPredictionDetails builds the list. Later calls, such
            // as a timeout after the task has already finished, only hide the spinner.
            if(!this.canShowList)
            {
                this.requireActivity().runOnUiThread(() ->
                {
                    try
                    {
                        // The callback given to the adapter closes the search.
                        PredictionAdapter adapter = new PredictionAdapter(this.requireActivity(),
                                passes, v ->
                        {
                            this.closeSearch();
                        });

                        ListView listPredictions = this.requireActivity()
                                .findViewById(R.id.predictions_list);

                        listPredictions.setAdapter(adapter);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                });

                // Set when the post is made, not when the UI thread attaches the adapter.
                this.canShowList = true;
            }

            this.setProgressVisibility(View.GONE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // On failure the gate is reopened and the spinner hidden, so the screen does not stay
            // in the loading state.
            this.canShowList = true;
            this.setProgressVisibility(View.GONE);
        }
    }

    public static void updateFavoriteIcon(
            final PredictionsFragment fragment,
            final int drawableResource,
            final boolean sortList
    )
    {
        // Does nothing once the fragment is detached. Otherwise the icon change and the optional
        // sort run on the UI thread.
        if(fragment.getActivity() != null)
            fragment.getActivity().runOnUiThread(new FavoriteIconUpdater2(fragment, drawableResource, sortList));
    }

    public void updateSearchAdapter()
    {
        ListView listPredictions = this.rootView.findViewById(R.id.predictions_search_items);

        // Refills filteredPredictions with a copy of predictions and wraps it in a new adapter, so
        // each call starts from an unfiltered list.
        this.filteredPredictions.clear();
        this.filteredPredictions.addAll(new ArrayList<>(this.predictions));
        this.predictionAdapter = new SatelliteSearchAdapter(this.requireActivity(),
                this.filteredPredictions);

        listPredictions.setAdapter(this.predictionAdapter);

        // Get favorite items
        AppDatabase.executor.execute(() ->
        {
            // Runs on the database executor. It fetches the favorite ids once per item and flags
            // each match, then posts an update with icon 0 and sort true, so only the list order
            // changes.
            for(int i = 0; i < this.predictionAdapter.getCount(); i++)
            {
                SatelliteListItem satItem = this.predictionAdapter.getItem(i);

                if(satItem != null)
                {
                    int index = AppUtils.indexOfValue(AppDatabase.getInstance(PredictionsFragment.this
                            .getContext())
                            .favoriteDao()
                            .getAllIds(), satItem.info.id);

                    if(index > -1)
                        satItem.favorite = true;
                }
            }

            updateFavoriteIcon(PredictionsFragment.this, 0, true);
        });
    }

    public final void setupSearch()
    {
        // The search field, holder and result list must exist in the layout; a missing one throws,
        // and refreshPredictions catches that.
        final SearchView searchView = this.rootView
                .findViewById(R.id.predictions_search_field);
        final FrameLayout body = this.rootView
                .findViewById(R.id.predictions_search_holder);
        final ListView listPredictions = this.rootView.findViewById(R.id.predictions_search_items);

        // The adapter must exist before the listeners below reach it through predictionAdapter.
        this.updateSearchAdapter();

        // Update search hint with prediction count
        searchView.setQueryHint(getString(R.string.prediction_search_hint,
                this.predictions.size()));

        searchView.setOnQueryTextFocusChangeListener((view, queryTextFocused) ->
        {
            if(queryTextFocused)
                listPredictions.setVisibility(View.VISIBLE);
        });

        searchView.setOnCloseListener(() ->
        {
            // On close the holder is resized toward 40 dp over 300 ms, its background alpha is set
            // to 191 of 255 and the list is hidden. Returning false lets SearchView also run its
            // default close handling.
            ResizeAnimation rsa = new ResizeAnimation(body, (int) (40 *
                    PredictionsFragment.this.displayMetrics.density));
            rsa.setDuration(300);
            body.startAnimation(rsa);
            body.getBackground().setAlpha(191);
            listPredictions.setVisibility(View.INVISIBLE);
            return false;
        });

        listPredictions.setOnItemClickListener((adapterView, view, i, l) ->
        {
            SatelliteListItem selected = (SatelliteListItem)listPredictions
                    .getItemAtPosition(i);

            if(selected != null)
            {
                searchView.setQuery(null, false);
                searchView.clearFocus();
                listPredictions.setVisibility(View.INVISIBLE);

                // The id is stored before showPredictionDetails so that the pass task's check
                // against selectedStationId accepts this pick's result.
                this.selectedStationId = selected.info.id;

                this.showPredictionDetails(selected);

                Bundle bundle = new Bundle();
                bundle.putInt("item_id",
                        selected.info.id);
                bundle.putString("item_name",
                        selected.info.name);
                bundle.putString("content_type",
                        "prediction-search-item");
                bundle.putString("value", selected.info.name);
                ((TrackSat)this.requireContext()).analytics.logEvent("select_content", bundle);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Each change re-filters the adapter with the trimmed text, so leading or trailing
                // spaces do not change the matches.
                PredictionsFragment.this.predictionAdapter.getFilter().filter(newText.trim());
                return false;
            }
        });

        this.rootView.findViewById(R.id.predictions_holder).setOnClickListener(v ->
        {
            this.closeSearch();
        });

        ImageView favoriteIcon = this.rootView.findViewById(R.id.favorite);
        favoriteIcon.setOnClickListener(v ->
        {
            // The toggle reads and writes the database, so it runs on the database executor.
            AppDatabase.executor.execute(() ->
            {
                // Add or remove from Favorites the current object
                SatelliteListItem satItem = null;

                // Nothing is toggled when no satellite is picked. The loop does not break, so with
                // a duplicate id the last match wins.
                if(this.selectedStationId > 0)
                {
                    for(SatelliteListItem prediction : this.predictions)
                    {
                        if(prediction.info.id == this.selectedStationId)
                            satItem = prediction;
                    }
                }

                FavoriteDao fm = AppDatabase.getInstance(PredictionsFragment.this
                        .getContext()).favoriteDao();

                // Check if exists
                if(satItem != null)
                {
                    FavoriteDao fmImpl = fm;
                    List<Favorite> favorites = fmImpl.getFavoritesByIds(new int[] { satItem.info.id });

                    // An existing favorite is deleted, the item unflagged, the event logged and
                    // the outline star set with a re-sort. The return skips the insert below.
                    if(favorites.size() > 0)
                    {
                        // Remove from favorites
                        fmImpl.deleteById(satItem.info.id);
                        satItem.favorite = false;

                        Bundle bundle = new Bundle();
                        bundle.putInt("item_id",
                                satItem.info.id);
                        bundle.putString("item_name",
                                satItem.info.name);
                        bundle.putString("content_type",
                                "prediction-favorite-remove");
                        bundle.putString("value", satItem.info.name);
                        ((TrackSat)this.requireContext()).analytics.logEvent("select_content", bundle);

                        // Mark as not favorite
                        updateFavoriteIcon(PredictionsFragment.this,
                                R.drawable.ic_baseline_star_outline_24,
                                true);
                        return;
                    }
                }

                // Reached when the item was not yet a favorite or was not found; a missing item
                // ends the toggle with no change.
                if(satItem == null)
                    return;

                // Add to favorites
                Favorite favorite = new Favorite();
                favorite.id = satItem.info.id;
                favorite.name = satItem.info.name;

                // Stores the item as a favorite, flags it, logs the save and shows the filled star
                // with a re-sort.
                fm.insertAll(new Favorite[] { favorite });
                satItem.favorite = true;

                Bundle bundle = new Bundle();
                bundle.putInt("item_id",
                        satItem.info.id);
                bundle.putString("item_name",
                        satItem.info.name);
                bundle.putString("content_type",
                        "prediction-favorite-save");
                bundle.putString("value", satItem.info.name);
                ((TrackSat)this.requireContext()).analytics.logEvent("select_content", bundle);

                // Mark as favorite
                updateFavoriteIcon(PredictionsFragment.this,
                        R.drawable.ic_baseline_star_24_white,
                        true);
            });
        });
    }

    public void loadPredictions()
    {
        // Keeps the cached satellites unless they are empty. In that case it takes them from
        // TrackSat, or uses an empty list when TrackSat has none.
        if(this.satellites == null || this.satellites.size() < 1)
            this.satellites = ((TrackSat)requireContext()).satellites != null
                    ? ((TrackSat)requireContext()).satellites : new ArrayList<>();

        // Uses a fresh list on every call, so items do not pile up across reloads.
        this.predictions = new ArrayList<>();

        for(int i = 0; i < this.satellites.size(); i++)
        {
            Satellite info = this.satellites.get(i);
            OrbitPredictor pred = OrbitPredictors.create(info);
            SatelliteListItem prediction = new SatelliteListItem(info,
                    pred);

            this.predictions.add(prediction);
        }

        // Sorted by the items' natural order, which is also the order the search list starts in.
        Collections.sort(this.predictions);
    }
    // endregion
}

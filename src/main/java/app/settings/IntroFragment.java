package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core.SatelliteDataLoader;
import app.core.FileDownloader;
import app.pool.PausableThreadPool;
import app.pool.ThreadPoolHolder;

import hr.renrivel.robertpetrovic.tracksat.R;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the intro screen.
 */
public class IntroFragment extends Fragment {

    public TrackSat trackSat;

    public FileDownloader presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // One entry per source, in the order {link, value, type}.
        List<String[]> dataSources = new ArrayList<>();

        String[] dataSourcesLinks = getResources().getStringArray(R.array.data_sources_links);
        String[] dataSourcesValues = getResources().getStringArray(R.array.data_sources_values);
        String[] dataSourcesTypes = getResources().getStringArray(R.array.data_source_types);

        // The loop is bounded by the links array. The values and types arrays must be at least as
        // long, or indexing throws.
        for (int i = 0; i < dataSourcesLinks.length; i++) {
            dataSources.add(new String[] {dataSourcesLinks[i], dataSourcesValues[i], dataSourcesTypes[i]});
        }

        // presenter is created in onCreate, so onCreate must run before onCreateView.
        FileDownloader downloader = presenter;
        String[][] sources = dataSources.toArray(new String[0][0]);
        // queue the download only while the pool is still running
        if (!downloader.executor.pool.isShutdown()) {
            ThreadPoolHolder executor = downloader.executor;
            SatelliteDataLoader task = new SatelliteDataLoader(downloader, sources);
            executor.pool.execute(task);
        }

        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // pause the download pool
        PausableThreadPool pool = presenter.executor.pool;
        pool.pauseLock.lock();
        try {
            pool.paused = true;
        } finally {
            pool.pauseLock.unlock();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // resume the download pool and wake up waiting threads
        PausableThreadPool pool = presenter.executor.pool;
        pool.pauseLock.lock();
        try {
            pool.paused = false;
            // signalAll needs pauseLock held. It wakes every thread waiting on unpaused, not just
            // one.
            pool.unpaused.signalAll();
        } finally {
            pool.pauseLock.unlock();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if getActivity() is not a TrackSat. A new FileDownloader replaces any
        // earlier one on each call.
        trackSat = (TrackSat) getActivity();

        presenter = new FileDownloader(trackSat);
    }

}

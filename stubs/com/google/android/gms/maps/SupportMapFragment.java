// Stand-in for com.google.android.gms.maps.SupportMapFragment of the Google Maps SDK for Android,
// which draws only with Google Play services on a device. Its view is an empty frame where the map
// would be drawn; each view gets a new GoogleMap, handed on the main thread to every callback given
// to getMapAsync once that view exists, as the SDK does.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final ArrayList<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap();
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        deliver();
    }

    // A map whose view is gone by the time the message runs is not handed out.
    private void deliver() {
        final GoogleMap ready = map;
        if (ready == null) {
            return;
        }
        for (final OnMapReadyCallback callback : pending) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (map == ready) {
                        callback.onMapReady(ready);
                    }
                }
            });
        }
        pending.clear();
    }
}

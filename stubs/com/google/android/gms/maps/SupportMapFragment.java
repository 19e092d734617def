// Stand-in for play-services-maps' SupportMapFragment: the real one draws nothing and never calls
// back without Google Play services, which Robolectric lacks (see PROJECT.md). A Fragment whose
// view is the stand-in MapView, driven through the fragment's lifecycle; getMapAsync waits for the
// view when it does not exist yet, then posts like MapView.getMapAsync.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapView mapView;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public SupportMapFragment() {}

    public void getMapAsync(OnMapReadyCallback callback) {
        // The Maps SDK throws when this is called off the main thread or with a null callback;
        // this stub checks neither, and a queued callback is handed on only when onCreateView
        // runs.
        if (mapView != null) mapView.getMapAsync(callback);
        else waiting.add(callback);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(requireContext());
        mapView.onCreate(savedInstanceState);
        for (OnMapReadyCallback callback : waiting) mapView.getMapAsync(callback);
        waiting.clear();
        return mapView;
    }

    @Override public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override public void onDestroyView() {
        mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }
}

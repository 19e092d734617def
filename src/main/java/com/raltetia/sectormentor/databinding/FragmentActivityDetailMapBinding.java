/*
 * Gives the map fragment typed access to its layout. inflate builds the layout and hands its root
 * to bind, which finds the MapView by id and wraps it together with the root. If the MapView is
 * absent, bind throws and names the id. The binding itself starts nothing on the map.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.raltetia.sectormentor.R;

/**
 * View binding for fragment_activity_detail_map. Small map inside the activity screen. The fragment
 * forwards its lifecycle to the MapView.
 */
public final class FragmentActivityDetailMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MapView map;

  private FragmentActivityDetailMapBinding(@NonNull FrameLayout rootView, @NonNull MapView map) {
    this.rootView = rootView;
    this.map = map;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActivityDetailMapBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params until a container
    // adds the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActivityDetailMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.fragment_activity_detail_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActivityDetailMapBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be the layout's FrameLayout root; any other
      // root type throws ClassCastException.
      return new FragmentActivityDetailMapBinding((FrameLayout) rootView, map);
    }
    // The id here can only be R.id.map, the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

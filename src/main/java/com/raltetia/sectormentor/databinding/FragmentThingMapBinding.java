/*
 * Wraps the fragment_thing_map layout in a typed holder for its views. inflate produces the view
 * tree and hands it to bind. bind finds the instruction text, the instruction panel and the
 * MapView by ID, and reuses the RelativeLayout root as container. A missing child makes bind throw
 * a NullPointerException with the resource name of the first ID not found. The MapView is only
 * located here; nothing in this class drives it.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.raltetia.sectormentor.R;

public final class FragmentThingMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addLocationInstructionsText;

  @NonNull
  public final LinearLayout addLocationInstructionsView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final MapView map;

  /**
   * Private constructor; bind is the only caller and supplies non-null views.
   */
  private FragmentThingMapBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView addLocationInstructionsText,
      @NonNull LinearLayout addLocationInstructionsView, @NonNull RelativeLayout container,
      @NonNull MapView map) {
    this.rootView = rootView;
    this.addLocationInstructionsText = addLocationInstructionsText;
    this.addLocationInstructionsView = addLocationInstructionsView;
    this.container = container;
    this.map = map;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThingMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThingMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then attached manually when requested, which requires a non-null parent
    // in that case.
    View root = inflater.inflate(R.layout.fragment_thing_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThingMapBinding bind(@NonNull View rootView) {
    int id;
    // Each miss exits the labelled block with id set to the ID being searched. The code after the
    // block then names it, e.g. add_location_instructions_view when only the text was found.
    missingId: {
      id = R.id.add_location_instructions_text;
      TextView addLocationInstructionsText = ViewBindings.findChildViewById(rootView, id);
      if (addLocationInstructionsText == null) {
        break missingId;
      }

      id = R.id.add_location_instructions_view;
      LinearLayout addLocationInstructionsView = ViewBindings.findChildViewById(rootView, id);
      if (addLocationInstructionsView == null) {
        break missingId;
      }

      // The root doubles as container; if the root is not a RelativeLayout, this cast throws
      // before the map lookup runs.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.map;
      // The MapView lookup is last, so a missing map is reported only when both instruction views
      // were present.
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      return new FragmentThingMapBinding((RelativeLayout) rootView, addLocationInstructionsText,
          addLocationInstructionsView, container, map);
    }
    // Turns the failed numeric ID into its resource name so the exception identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the fragment_thing_activities layout in a typed holder for its views. The inflate methods
 * build the view tree and then call bind. bind looks up the recycler view and the placeholder by
 * ID and stores them together with the root, which also serves as container. If a required child
 * is missing, bind throws a NullPointerException naming it, so callers get either a fully filled
 * object or nothing.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;

public final class FragmentThingActivitiesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView activityHistoryRecyclerView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final LinearLayout placeholder;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentThingActivitiesBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView activityHistoryRecyclerView, @NonNull RelativeLayout container,
      @NonNull LinearLayout placeholder) {
    this.rootView = rootView;
    this.activityHistoryRecyclerView = activityHistoryRecyclerView;
    this.container = container;
    this.placeholder = placeholder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThingActivitiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThingActivitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true, then adds the root by hand;
    // with attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_thing_activities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThingActivitiesBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each failed lookup breaks out while id still holds the ID that was just
    // searched, so the code after the block can report exactly which view was absent.
    missingId: {
      id = R.id.activityHistoryRecyclerView;
      RecyclerView activityHistoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (activityHistoryRecyclerView == null) {
        break missingId;
      }

      // The root itself is exposed as container, so a layout whose root is not a RelativeLayout
      // fails here with ClassCastException rather than the missing-view error.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.placeholder;
      LinearLayout placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      return new FragmentThingActivitiesBinding((RelativeLayout) rootView,
          activityHistoryRecyclerView, container, placeholder);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

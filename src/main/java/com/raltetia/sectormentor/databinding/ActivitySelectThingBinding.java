/*
 * Exposes the thing picker layout as three typed views under a CoordinatorLayout root. inflate
 * makes the tree and calls bind. bind looks up the floating button, the list and the toolbar in
 * that order, and constructs the binding only when all three are found; otherwise it reports the
 * first one that is absent. Callers read the public fields directly, and none of them change after
 * construction.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raltetia.sectormentor.R;

/**
 * View binding for activity_select_thing. Thing picker for a new activity: the list of blocks or
 * samples and the button that adds the activity to every selected thing.
 */
public final class ActivitySelectThingBinding implements ViewBinding {
  /**
   * Stored as CoordinatorLayout because bind casts the root to that type; passing any other kind
   * of view makes bind throw ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddActivityMultiple;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ActivitySelectThingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fabAddActivityMultiple, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fabAddActivityMultiple = fabAddActivityMultiple;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectThingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and nothing attached, so the caller must add getRoot() to a
    // container or set it as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectThingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_select_thing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectThingBinding bind(@NonNull View rootView) {
    // Set before each lookup. Every break comes after an assignment, so Java's definite-assignment
    // rule lets the code after the block read id.
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      id = R.id.fab_add_activity_multiple;
      FloatingActionButton fabAddActivityMultiple = ViewBindings.findChildViewById(rootView, id);
      if (fabAddActivityMultiple == null) {
        break missingId;
      }

      // If both the button and the list are absent, the error names fab_add_activity_multiple,
      // because the button is looked up first.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivitySelectThingBinding((CoordinatorLayout) rootView, fabAddActivityMultiple,
          recyclerView, toolbar);
    }
    // Reached only through a break, with id still holding the lookup that failed; for example, a
    // missing list gives a name ending in id/recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

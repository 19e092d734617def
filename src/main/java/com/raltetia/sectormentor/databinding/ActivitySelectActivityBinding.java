/*
 * Turns the activity type picker layout into a binding object. inflate builds the view tree and
 * hands its root to bind. bind looks up the list and then the toolbar below that root, and either
 * constructs the binding or throws a NullPointerException naming the first view it could not find.
 * After bind returns, nothing is looked up again; callers use the stored fields directly.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;

/**
 * View binding for activity_select_activity. Activity type picker started from the map: a toolbar
 * above the list of recent and categorised types.
 */
public final class ActivitySelectActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to LinearLayout, so a root of any other type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView addActivityList;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only way to create an instance, and it passes only views it has found,
   * so every field is non-null.
   */
  private ActivitySelectActivityBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView addActivityList, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addActivityList = addActivityList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into layout params. The
    // caller adds getRoot() wherever it needs it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_select_activity, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws
      // NullPointerException. addView appends the root as the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      id = R.id.add_activity_list;
      RecyclerView addActivityList = ViewBindings.findChildViewById(rootView, id);
      if (addActivityList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivitySelectActivityBinding((LinearLayout) rootView, addActivityList, toolbar);
    }
    // getResourceName returns a name of the form package:type/entry, so a missing toolbar gives a
    // message ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

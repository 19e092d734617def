/*
 * Wraps one inflated activity_home tree in typed, final view fields. inflate produces the root and
 * passes it to bind. bind looks up the bottom navigation by id and reuses the root itself for
 * coordinatorLayout, so that field and getRoot() are the same object. Instances come only from
 * bind, through the private constructor.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltetia.sectormentor.R;

/**
 * View binding for activity_home. Home screen: the tab fragments' container and the bottom
 * navigation. The root carries the id coordinator_layout and hosts the snackbars, which the bottom
 * navigation anchors.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  private ActivityHomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull CoordinatorLayout coordinatorLayout) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.coordinatorLayout = coordinatorLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // The return type is CoordinatorLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the caller places the detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      // bottom_navigation is the only id looked up, so the error below can only ever name it.
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      // coordinatorLayout is the root itself (it carries the id coordinator_layout), so it is cast
      // rather than found.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      // A root of another type passes the lookup and then fails with ClassCastException at the
      // cast.
      return new ActivityHomeBinding((CoordinatorLayout) rootView, bottomNavigation,
          coordinatorLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

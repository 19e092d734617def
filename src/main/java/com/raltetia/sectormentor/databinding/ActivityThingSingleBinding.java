/*
 * Binds the thing screen layout: a CoordinatorLayout root holding the add-activity button, the
 * tabs, the toolbar and a ViewPager2. inflate builds the tree and calls bind. bind looks the child
 * views up in alphabetical order, takes the root itself as coordinatorLayout between the first and
 * second lookups, and throws for the first view it cannot find. No link between tabLayout and
 * viewpager is made here.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.raltetia.sectormentor.R;

/**
 * View binding for activity_thing_single. Thing screen: toolbar and tabs above the pager, and the
 * add-activity button. The root carries the id coordinator_layout and hosts the snackbars.
 */
public final class ActivityThingSingleBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addActivityButton;

  /**
   * Same reference as rootView, because bind passes the root for both arguments.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * ViewPager2 from androidx. bind only finds it and sets no adapter, so the pager shows nothing
   * until an adapter is supplied.
   */
  @NonNull
  public final ViewPager2 viewpager;

  /**
   * Private; bind calls it only with all six values non-null.
   */
  private ActivityThingSingleBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addActivityButton, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.addActivityButton = addActivityButton;
    this.coordinatorLayout = coordinatorLayout;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThingSingleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThingSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_thing_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThingSingleBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      // Looked up before the root is cast. If the root is the wrong type and the button is also
      // missing, the missing-view error wins; if the button is present, the cast below throws
      // ClassCastException instead.
      id = R.id.add_activity_button;
      FloatingActionButton addActivityButton = ViewBindings.findChildViewById(rootView, id);
      if (addActivityButton == null) {
        break missingId;
      }

      // coordinatorLayout is the root itself (it carries the id coordinator_layout), so it is cast
      // rather than found.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The last lookup, so a missing viewpager is reported only when the button, tabs and toolbar
      // were all found.
      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new ActivityThingSingleBinding((CoordinatorLayout) rootView, addActivityButton,
          coordinatorLayout, tabLayout, toolbar, viewpager);
    }
    // For a missing tab_layout, the message ends in id/tab_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

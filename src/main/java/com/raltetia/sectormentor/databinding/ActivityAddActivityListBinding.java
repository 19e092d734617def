/*
 * Turns one inflated activity_add_activity_list tree into a holder of typed views. inflate builds
 * the tree detached, adds it to a parent only on request, and hands the root to bind. bind finds
 * each child by id under that root and calls the private constructor only when all of them are
 * present. The fields are final and set once, so a binding stays tied to the tree it came from,
 * and coordinatorLayout and getRoot() return the same root object.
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

import com.raltetia.sectormentor.R;

/**
 * View binding for activity_add_activity_list. Screen that adds one activity to one or several
 * things: the list of activity types under a toolbar. The root carries the id coordinator_layout
 * and anchors the success snackbar.
 */
public final class ActivityAddActivityListBinding implements ViewBinding {
  /**
   * Because the layout root is a CoordinatorLayout, bind casts the root view; if the layout's root
   * element changes type, that cast throws ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView addActivityList;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityAddActivityListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView addActivityList, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addActivityList = addActivityList;
    this.coordinatorLayout = coordinatorLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddActivityListBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent and no attach, so the returned root is detached and the caller must place
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddActivityListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_add_activity_list, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddActivityListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      id = R.id.add_activity_list;
      // The view's class is checked at this typed assignment, so a view with this id but of
      // another class throws ClassCastException here.
      RecyclerView addActivityList = ViewBindings.findChildViewById(rootView, id);
      if (addActivityList == null) {
        break missingId;
      }

      // coordinatorLayout is the root itself (it carries the id coordinator_layout), so it is cast
      // rather than found.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityAddActivityListBinding((CoordinatorLayout) rootView, addActivityList,
          coordinatorLayout, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

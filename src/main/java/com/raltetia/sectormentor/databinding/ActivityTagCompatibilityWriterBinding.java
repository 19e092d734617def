/*
 * Binds the tag converter layout, whose root is a CoordinatorLayout. inflate makes the tree and
 * calls bind. bind takes the root itself as coordinatorLayout, then finds the progress view and
 * the toolbar below it, and throws for the first of those that is missing. rootView and
 * coordinatorLayout always end up as the same object.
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

import at.grabner.circleprogress.CircleProgressView;
import com.raltetia.sectormentor.R;

/**
 * View binding for activity_tag_compatibility_writer. Tag converter: a toolbar and the progress
 * circle. The root carries the id coordinator_layout and hosts the success snackbar.
 */
public final class ActivityTagCompatibilityWriterBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Always the same object as rootView, because bind passes the cast root for both arguments.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * CircleProgressView from the at.grabner.circleprogress library. bind only locates it and sets
   * no value on it.
   */
  @NonNull
  public final CircleProgressView scanProgress;

  @NonNull
  public final Toolbar toolbar;

  private ActivityTagCompatibilityWriterBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull CircleProgressView scanProgress,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.scanProgress = scanProgress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTagCompatibilityWriterBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not turned into layout params; the
    // caller adds getRoot() where it needs it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTagCompatibilityWriterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_tag_compatibility_writer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTagCompatibilityWriterBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      // coordinatorLayout is the root itself (it carries the id coordinator_layout), so it is cast
      // rather than found.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      // The cast above runs before id is first set, so a root of the wrong type throws
      // ClassCastException before any lookup. id is only read after a break, and by then it has
      // been set.
      id = R.id.scan_progress;
      CircleProgressView scanProgress = ViewBindings.findChildViewById(rootView, id);
      if (scanProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityTagCompatibilityWriterBinding((CoordinatorLayout) rootView,
          coordinatorLayout, scanProgress, toolbar);
    }
    // When both scan_progress and toolbar are absent, the message names scan_progress, because it
    // is the first lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps one inflated activity_scan tree in typed, final view fields. The inflate methods build the
 * tree, attach it only when asked, and hand the root to bind. bind resolves the progress view and
 * the toolbar by id and then casts the root to LinearLayout. Only bind creates instances.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.grabner.circleprogress.CircleProgressView;
import com.raltetia.sectormentor.R;

/**
 * View binding for activity_scan. NFC scan screen: a toolbar and the progress circle that shows the
 * reader state.
 */
public final class ActivityScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind only stores this view and sets no value or state on it.
   */
  @NonNull
  public final CircleProgressView scanProgress;

  @NonNull
  public final Toolbar toolbar;

  private ActivityScanBinding(@NonNull LinearLayout rootView,
      @NonNull CircleProgressView scanProgress, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.scanProgress = scanProgress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the caller places the detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      // scan_progress is tried before toolbar, so it is the one named when both views are missing.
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

      return new ActivityScanBinding((LinearLayout) rootView, scanProgress, toolbar);
    }
    // getResourceName turns the failing id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps one inflated activity_description_detail tree in typed, final view fields. The static
 * inflate methods produce the tree and pass its root to bind, which resolves both children by id
 * and builds the instance through the private constructor. Every instance therefore holds non-null
 * views from one tree. Nothing here loads content into the WebView.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;

/**
 * View binding for activity_description_detail. An activity type's description: a toolbar above a
 * WebView that shows the HTML.
 */
public final class ActivityDescriptionDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView descriptionWebView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The constructor is private, so every binding comes from bind and all its views have passed the
   * null checks.
   */
  private ActivityDescriptionDetailBinding(@NonNull LinearLayout rootView,
      @NonNull WebView descriptionWebView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.descriptionWebView = descriptionWebView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDescriptionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDescriptionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_description_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDescriptionDetailBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      id = R.id.descriptionWebView;
      WebView descriptionWebView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionWebView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityDescriptionDetailBinding((LinearLayout) rootView, descriptionWebView,
          toolbar);
    }
    // getResourceName gives the full package:type/name form. The NullPointerException is
    // unchecked, so bind never returns null and callers need no catch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps one inflated activity_photo_detail tree in typed, final view fields. The inflate methods
 * build the tree, attach it only on request, and pass the root to bind. bind resolves the caption,
 * the image and the toolbar by id under that root and casts the root to FrameLayout. Nothing here
 * sets the image or the caption's visibility.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

/**
 * View binding for activity_photo_detail. One photo shown full screen, with a toolbar and a caption
 * that a tap hides and shows.
 */
public final class ActivityPhotoDetailBinding implements ViewBinding {
  /**
   * The root is held as a FrameLayout, the same type that bind casts it to.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextViewRegular captionTextView;

  @NonNull
  public final ImageView photoImageView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPhotoDetailBinding(@NonNull FrameLayout rootView,
      @NonNull TextViewRegular captionTextView, @NonNull ImageView photoImageView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.captionTextView = captionTextView;
    this.photoImageView = photoImageView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the caller places the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_photo_detail, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoDetailBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      // The caption is tried first, then the photo, then the toolbar, so the first of these three
      // that is missing is named.
      id = R.id.captionTextView;
      TextViewRegular captionTextView = ViewBindings.findChildViewById(rootView, id);
      if (captionTextView == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded, so a root of another type throws
      // ClassCastException only when all three views exist.
      return new ActivityPhotoDetailBinding((FrameLayout) rootView, captionTextView, photoImageView,
          toolbar);
    }
    // The failing id is turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

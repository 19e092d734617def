/*
 * View binding for item_activity_photo. It finds the imageView inside a ConstraintLayout root and
 * keeps the root as both rootView and photoWrapper. inflate always inflates detached, adds the
 * view to the parent itself when asked, and hands the view to bind, which throws if the image view
 * is absent.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;

public final class ItemActivityPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * photoWrapper is the very same object as the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout photoWrapper;

  private ItemActivityPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull ConstraintLayout photoWrapper) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.photoWrapper = photoWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActivityPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActivityPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the call returns the row itself rather than the parent, so bind can cast
    // it. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_activity_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActivityPhotoBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup jump straight to the error, with id still holding
    // the view that was missing.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      ConstraintLayout photoWrapper = (ConstraintLayout) rootView;

      return new ItemActivityPhotoBinding((ConstraintLayout) rootView, imageView, photoWrapper);
    }
    // Example: if imageView is absent, the message names the resource name of R.id.imageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the category header row layout, a LinearLayout holding the expand indicator and the header
 * text. inflate builds the row, and bind finds the indicator and then the header below the root.
 * It returns a binding only when both exist, and otherwise throws with the missing view's resource
 * name.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.widgets.texview.TextViewMedium;

/**
 * View binding for category_list_header. Header row of an activity type category: its name and the
 * expand indicator, whose selected state shows that the category is open.
 */
public final class CategoryListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain ImageView. bind does not set its selected state, so it starts as the layout defines it.
   */
  @NonNull
  public final ImageView expandableIndicator;

  /**
   * TextViewMedium from the project's widgets package. The view under the header id must be of
   * that class, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextViewMedium header;

  private CategoryListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView expandableIndicator, @NonNull TextViewMedium header) {
    this.rootView = rootView;
    this.expandableIndicator = expandableIndicator;
    this.header = header;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the root layout params built for that
   * parent's type, while leaving the root unattached.
   */
  @NonNull
  public static CategoryListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.category_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryListHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      // If both views are absent, only expandableIndicator is reported, because it is looked up
      // first.
      id = R.id.expandableIndicator;
      ImageView expandableIndicator = ViewBindings.findChildViewById(rootView, id);
      if (expandableIndicator == null) {
        break missingId;
      }

      id = R.id.header;
      TextViewMedium header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      return new CategoryListHeaderBinding((LinearLayout) rootView, expandableIndicator, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

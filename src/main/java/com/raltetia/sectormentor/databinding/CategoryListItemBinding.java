/*
 * Binds the views of one activity type row so an adapter can reach them as fields. inflate builds
 * the row from its layout and passes the root to bind. bind looks up the four child views by id
 * and fails with the missing view's resource name if any is absent. The binding only holds
 * references; texts, visibility and the counter value are set by whoever holds it.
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
import com.raltetia.sectormentor.widgets.texview.TextViewBold;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

/**
 * View binding for category_list_item. Activity type row: the name, an optional thing type label
 * under it, and the checkmark and counter of activities recorded today. The name's layout params
 * must be margin params.
 */
public final class CategoryListItemBinding implements ViewBinding {
  /**
   * Root of the row, returned by getRoot. bind casts the given view to LinearLayout, so it must be
   * the layout's own root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextViewRegular item;

  @NonNull
  public final ImageView recentlyAddedCheckmark;

  @NonNull
  public final TextViewBold recentlyAddedCounter;

  @NonNull
  public final TextViewRegular thingTypeLabel;

  private CategoryListItemBinding(@NonNull LinearLayout rootView, @NonNull TextViewRegular item,
      @NonNull ImageView recentlyAddedCheckmark, @NonNull TextViewBold recentlyAddedCounter,
      @NonNull TextViewRegular thingTypeLabel) {
    this.rootView = rootView;
    this.item = item;
    this.recentlyAddedCheckmark = recentlyAddedCheckmark;
    this.recentlyAddedCounter = recentlyAddedCounter;
    this.thingTypeLabel = thingTypeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the root's layout_
    // attributes from the XML are not applied; the container that later adds the row gives it its
    // own default params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.category_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      id = R.id.item;
      TextViewRegular item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.recently_added_checkmark;
      ImageView recentlyAddedCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (recentlyAddedCheckmark == null) {
        break missingId;
      }

      id = R.id.recently_added_counter;
      TextViewBold recentlyAddedCounter = ViewBindings.findChildViewById(rootView, id);
      if (recentlyAddedCounter == null) {
        break missingId;
      }

      id = R.id.thing_type_label;
      TextViewRegular thingTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (thingTypeLabel == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast throws ClassCastException if the
      // view given to bind is not a LinearLayout.
      return new CategoryListItemBinding((LinearLayout) rootView, item, recentlyAddedCheckmark,
          recentlyAddedCounter, thingTypeLabel);
    }
    // getResourceName gives the full name, e.g. com.raltetia.sectormentor:id/thing_type_label, so
    // the message names exactly which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

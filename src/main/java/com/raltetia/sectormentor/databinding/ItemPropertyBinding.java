/*
 * View binding for the item_property layout, whose LinearLayout root also serves as the property
 * button and holds two TextViewRegular children, title and value. inflate creates the tree and
 * passes it to bind. bind checks for both children by id and either returns the binding or throws
 * naming the first id it could not find.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

public final class ItemPropertyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout propertyButton;

  @NonNull
  public final TextViewRegular title;

  @NonNull
  public final TextViewRegular value;

  private ItemPropertyBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout propertyButton, @NonNull TextViewRegular title,
      @NonNull TextViewRegular value) {
    this.rootView = rootView;
    this.propertyButton = propertyButton;
    this.title = title;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPropertyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPropertyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used for inflation but not attached to; the root is added only if attachToParent
    // is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_property, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a LinearLayout, since it is cast to one before any child lookup; a
   * missing title is reported before a missing value.
   */
  @NonNull
  public static ItemPropertyBinding bind(@NonNull View rootView) {
    // The root view itself is the property button.
    LinearLayout propertyButton = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.title;
      TextViewRegular title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.value;
      TextViewRegular value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      return new ItemPropertyBinding((LinearLayout) rootView, propertyButton, title, value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

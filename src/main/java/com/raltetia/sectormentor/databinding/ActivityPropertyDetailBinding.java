/*
 * Wraps one inflated activity_property_detail tree in typed, final view fields. inflate produces
 * the tree, attaches it only when asked, and passes the root to bind. bind resolves seven children
 * by id under that root, whatever value type will be edited, and builds the instance through the
 * private constructor. Choosing which editor to show is left to the caller through these fields.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

/**
 * View binding for activity_property_detail. Editor for one property value. Only one of the decimal
 * field, the option group and the date picker is shown, by value type.
 */
public final class ActivityPropertyDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout layoutDecimal;

  @NonNull
  public final RadioGroup layoutOptions;

  @NonNull
  public final TextViewRegular pickDate;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final TextViewRegular title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputEditText valueInput;

  /**
   * The constructor is private, so every binding comes from bind with all seven views non-null.
   */
  private ActivityPropertyDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout layoutDecimal, @NonNull RadioGroup layoutOptions,
      @NonNull TextViewRegular pickDate, @NonNull MaterialButton saveButton,
      @NonNull TextViewRegular title, @NonNull Toolbar toolbar,
      @NonNull TextInputEditText valueInput) {
    this.rootView = rootView;
    this.layoutDecimal = layoutDecimal;
    this.layoutOptions = layoutOptions;
    this.pickDate = pickDate;
    this.saveButton = saveButton;
    this.title = title;
    this.toolbar = toolbar;
    this.valueInput = valueInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPropertyDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPropertyDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_property_detail, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPropertyDetailBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      // Hidden views still count. layout_decimal, layout_options and pick_date must all be in the
      // tree whatever the value type, because findViewById also finds views that are not visible.
      id = R.id.layout_decimal;
      TextInputLayout layoutDecimal = ViewBindings.findChildViewById(rootView, id);
      if (layoutDecimal == null) {
        break missingId;
      }

      id = R.id.layout_options;
      RadioGroup layoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutOptions == null) {
        break missingId;
      }

      id = R.id.pick_date;
      TextViewRegular pickDate = ViewBindings.findChildViewById(rootView, id);
      if (pickDate == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // title and pick_date are both TextViewRegular, so each id must resolve to that class or the
      // assignment throws ClassCastException.
      id = R.id.title;
      TextViewRegular title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // value_input is looked up from the root like the other views, not through layoutDecimal, so
      // bind does not check that it sits inside that layout.
      id = R.id.value_input;
      TextInputEditText valueInput = ViewBindings.findChildViewById(rootView, id);
      if (valueInput == null) {
        break missingId;
      }

      return new ActivityPropertyDetailBinding((LinearLayout) rootView, layoutDecimal,
          layoutOptions, pickDate, saveButton, title, toolbar, valueInput);
    }
    // Throws instead of returning null, so callers never get a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

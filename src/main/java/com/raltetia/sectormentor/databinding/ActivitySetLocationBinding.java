/*
 * Binds the location picker layout. inflate produces the tree, and bind pulls out the instruction
 * text, the pin image and the toolbar, in that order, from below the LinearLayout root. A binding
 * exists only when all three are present; otherwise bind throws a NullPointerException carrying
 * the resource name of the first one missing.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

/**
 * View binding for activity_set_location. Location picker shared by the sample and the activity
 * screens: instructions, and a pin drawn over the centre of the map fragment (R.id.map, found
 * through the fragment manager).
 */
public final class ActivitySetLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as the project's TextViewRegular. findChildViewById's generic result is assigned with
   * an implicit cast, so a view of a different class under instruction_text throws
   * ClassCastException at that assignment in bind.
   */
  @NonNull
  public final TextViewRegular instructionText;

  /**
   * Only found and stored here; bind sets neither its image nor its position.
   */
  @NonNull
  public final ImageView setLocationPin;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; bind calls it only once all three lookups have returned non-null.
   */
  private ActivitySetLocationBinding(@NonNull LinearLayout rootView,
      @NonNull TextViewRegular instructionText, @NonNull ImageView setLocationPin,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.instructionText = instructionText;
    this.setLocationPin = setLocationPin;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_set_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetLocationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      id = R.id.instruction_text;
      TextViewRegular instructionText = ViewBindings.findChildViewById(rootView, id);
      if (instructionText == null) {
        break missingId;
      }

      id = R.id.set_location_pin;
      ImageView setLocationPin = ViewBindings.findChildViewById(rootView, id);
      if (setLocationPin == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivitySetLocationBinding((LinearLayout) rootView, instructionText,
          setLocationPin, toolbar);
    }
    // Runs only after a break, with id holding the lookup that failed; for example, a missing pin
    // gives a name ending in id/set_location_pin.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * View binding for item_block, a LinearLayout row. The row holds the locationSetBlock and
 * recentlyAddedCheckmark images, the recentlyAddedCounter and title text views, the selection
 * radio button and the thingButton container. inflate always inflates without attaching,
 * optionally adds the view to the parent, and passes it to bind. bind looks up each child by id in
 * turn and returns a binding that holds all six views plus the root. Nothing here sets view
 * contents; callers fill these fields themselves.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;

public final class ItemBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView locationSetBlock;

  @NonNull
  public final ImageView recentlyAddedCheckmark;

  @NonNull
  public final TextView recentlyAddedCounter;

  @NonNull
  public final AppCompatRadioButton selection;

  @NonNull
  public final RelativeLayout thingButton;

  @NonNull
  public final TextView title;

  private ItemBlockBinding(@NonNull LinearLayout rootView, @NonNull ImageView locationSetBlock,
      @NonNull ImageView recentlyAddedCheckmark, @NonNull TextView recentlyAddedCounter,
      @NonNull AppCompatRadioButton selection, @NonNull RelativeLayout thingButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.locationSetBlock = locationSetBlock;
    this.recentlyAddedCheckmark = recentlyAddedCheckmark;
    this.recentlyAddedCounter = recentlyAddedCounter;
    this.selection = selection;
    this.thingButton = thingButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This is the LinearLayout the row was inflated as, and the view callers add to a parent.
    return rootView;
  }

  @NonNull
  public static ItemBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the row root so bind can cast it. parent must not be
    // null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBlockBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first missing view, leaving id pointing at it for
    // the error message.
    missingId: {
      id = R.id.location_set_block;
      ImageView locationSetBlock = ViewBindings.findChildViewById(rootView, id);
      if (locationSetBlock == null) {
        break missingId;
      }

      id = R.id.recently_added_checkmark;
      ImageView recentlyAddedCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (recentlyAddedCheckmark == null) {
        break missingId;
      }

      id = R.id.recently_added_counter;
      TextView recentlyAddedCounter = ViewBindings.findChildViewById(rootView, id);
      if (recentlyAddedCounter == null) {
        break missingId;
      }

      id = R.id.selection;
      // The result is assigned to AppCompatRadioButton, so a view of another type under this id
      // fails with a ClassCastException instead of the missing-view error.
      AppCompatRadioButton selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }

      id = R.id.thing_button;
      RelativeLayout thingButton = ViewBindings.findChildViewById(rootView, id);
      if (thingButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast requires the top view of item_block to be a LinearLayout.
      return new ItemBlockBinding((LinearLayout) rootView, locationSetBlock,
          recentlyAddedCheckmark, recentlyAddedCounter, selection, thingButton, title);
    }
    // Example: if recently_added_counter were missing, the two image lookups would succeed and the
    // message would name that counter id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * View binding for the item_new_sample layout, whose LinearLayout root holds a RelativeLayout
 * thing_button and a title TextView. inflate builds the view tree and hands it to bind. bind looks
 * up both required children by id and either builds the binding or throws naming the first one it
 * could not find.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;

public final class ItemNewSampleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout thingButton;

  @NonNull
  public final TextView title;

  private ItemNewSampleBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout thingButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.thingButton = thingButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, then adds the root by hand only when asked;
    // attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.item_new_sample, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewSampleBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block exits early at the first missing view, leaving id set to that view so the
    // error names it; for example, with thing_button present but title absent, the message names
    // the title id.
    missingId: {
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

      return new ItemNewSampleBinding((LinearLayout) rootView, thingButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

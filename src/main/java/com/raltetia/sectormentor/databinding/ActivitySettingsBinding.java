/*
 * Binds the settings layout to seven typed views under a LinearLayout root. inflate builds the
 * tree and hands its root to bind. bind resolves each id in alphabetical field order, and either
 * constructs the binding or throws for the first missing view. The row containers are held as
 * LinearLayout fields, separate from the switch and text views. Every field is fixed once bind
 * succeeds.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

/**
 * View binding for activity_settings. Settings: server URL row, optimise-photos row with its
 * switch, tag converter row and the version label.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a LinearLayout, the same type as the root. bind gives it no behaviour, so any handling
   * must be set by the caller.
   */
  @NonNull
  public final LinearLayout photoButton;

  /**
   * SwitchMaterial from the Material library; its checked state is neither read nor set here.
   */
  @NonNull
  public final SwitchMaterial photoSwitch;

  @NonNull
  public final TextViewRegular serverUrl;

  /**
   * A row container like photoButton and urlButton. All three must be present, even though nothing
   * in this class uses them.
   */
  @NonNull
  public final LinearLayout tagCompatibilityWriterButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout urlButton;

  @NonNull
  public final TextViewRegular version;

  /**
   * Arguments follow the alphabetical field order used by bind's lookups, and all eight are
   * required.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout photoButton,
      @NonNull SwitchMaterial photoSwitch, @NonNull TextViewRegular serverUrl,
      @NonNull LinearLayout tagCompatibilityWriterButton, @NonNull Toolbar toolbar,
      @NonNull LinearLayout urlButton, @NonNull TextViewRegular version) {
    this.rootView = rootView;
    this.photoButton = photoButton;
    this.photoSwitch = photoSwitch;
    this.serverUrl = serverUrl;
    this.tagCompatibilityWriterButton = tagCompatibilityWriterButton;
    this.toolbar = toolbar;
    this.urlButton = urlButton;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      // Seven lookups in alphabetical order of the field names. If server_url and version are both
      // absent, only server_url is reported, because the first break ends the block.
      id = R.id.photo_button;
      LinearLayout photoButton = ViewBindings.findChildViewById(rootView, id);
      if (photoButton == null) {
        break missingId;
      }

      id = R.id.photo_switch;
      SwitchMaterial photoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (photoSwitch == null) {
        break missingId;
      }

      id = R.id.server_url;
      TextViewRegular serverUrl = ViewBindings.findChildViewById(rootView, id);
      if (serverUrl == null) {
        break missingId;
      }

      id = R.id.tag_compatibility_writer_button;
      LinearLayout tagCompatibilityWriterButton = ViewBindings.findChildViewById(rootView, id);
      if (tagCompatibilityWriterButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.url_button;
      LinearLayout urlButton = ViewBindings.findChildViewById(rootView, id);
      if (urlButton == null) {
        break missingId;
      }

      id = R.id.version;
      TextViewRegular version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The root cast can still throw
      // ClassCastException if the root is not a LinearLayout.
      return new ActivitySettingsBinding((LinearLayout) rootView, photoButton, photoSwitch,
          serverUrl, tagCompatibilityWriterButton, toolbar, urlButton, version);
    }
    // Resources come from the root view, so the name is resolved through that view's context.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

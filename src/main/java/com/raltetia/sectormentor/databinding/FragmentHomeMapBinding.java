/*
 * Gives typed access to the fragment_home_map layout: a ConstraintLayout root and fourteen child
 * views. These include a MapView, a toolbar and app bar, several ImageView controls,
 * getting-started guide views and status TextViews. inflate builds the tree and passes it to bind,
 * which resolves every child by id in a fixed order. bind constructs the binding only after all
 * lookups succeed, and the first failed lookup raises a NullPointerException. The binding only
 * holds these references and keeps no other state.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.AppBarLayout;
import com.raltetia.sectormentor.R;

public final class FragmentHomeMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addActivity;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * The root view itself, the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView gettingStartedDismissButton;

  @NonNull
  public final ScrollView gettingStartedGuide;

  @NonNull
  public final TextView gettingStartedText;

  @NonNull
  public final ImageView goToUserLocation;

  @NonNull
  public final TextView lastSyncedMessage;

  /**
   * The binding only stores the MapView and calls none of its lifecycle methods.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final TextView mapNoLocationsSetText;

  @NonNull
  public final Toolbar mapToolbar;

  @NonNull
  public final ImageView scanTag;

  @NonNull
  public final TextView syncToSetupAppText;

  @NonNull
  public final ImageView toggleBlocks;

  @NonNull
  public final ImageView toggleMarkers;

  private FragmentHomeMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addActivity, @NonNull AppBarLayout appBarLayout,
      @NonNull ConstraintLayout container, @NonNull TextView gettingStartedDismissButton,
      @NonNull ScrollView gettingStartedGuide, @NonNull TextView gettingStartedText,
      @NonNull ImageView goToUserLocation, @NonNull TextView lastSyncedMessage, @NonNull MapView map,
      @NonNull TextView mapNoLocationsSetText, @NonNull Toolbar mapToolbar,
      @NonNull ImageView scanTag, @NonNull TextView syncToSetupAppText,
      @NonNull ImageView toggleBlocks, @NonNull ImageView toggleMarkers) {
    this.rootView = rootView;
    this.addActivity = addActivity;
    this.appBarLayout = appBarLayout;
    this.container = container;
    this.gettingStartedDismissButton = gettingStartedDismissButton;
    this.gettingStartedGuide = gettingStartedGuide;
    this.gettingStartedText = gettingStartedText;
    this.goToUserLocation = goToUserLocation;
    this.lastSyncedMessage = lastSyncedMessage;
    this.map = map;
    this.mapNoLocationsSetText = mapNoLocationsSetText;
    this.mapToolbar = mapToolbar;
    this.scanTag = scanTag;
    this.syncToSetupAppText = syncToSetupAppText;
    this.toggleBlocks = toggleBlocks;
    this.toggleMarkers = toggleMarkers;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. With attachToParent true, parent must be non-null
    // because addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_home_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeMapBinding bind(@NonNull View rootView) {
    // id always holds the most recently attempted id, and that is the id the error path reports.
    int id;
    // Success returns inside the labeled block. Any null lookup breaks out of it, so the code
    // after the block is reached only on failure.
    missingId: {
      // Lookups run in this order, alphabetical by id name, and stop at the first miss. If several
      // views are absent, only the earliest in this sequence is named.
      id = R.id.add_activity;
      ImageView addActivity = ViewBindings.findChildViewById(rootView, id);
      if (addActivity == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // container takes no lookup, so it can never be the reported missing id. A root that is not
      // a ConstraintLayout throws ClassCastException here, but only once the first two lookups
      // have passed.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.getting_started_dismiss_button;
      TextView gettingStartedDismissButton = ViewBindings.findChildViewById(rootView, id);
      if (gettingStartedDismissButton == null) {
        break missingId;
      }

      id = R.id.getting_started_guide;
      ScrollView gettingStartedGuide = ViewBindings.findChildViewById(rootView, id);
      if (gettingStartedGuide == null) {
        break missingId;
      }

      id = R.id.getting_started_text;
      TextView gettingStartedText = ViewBindings.findChildViewById(rootView, id);
      if (gettingStartedText == null) {
        break missingId;
      }

      id = R.id.go_to_user_location;
      ImageView goToUserLocation = ViewBindings.findChildViewById(rootView, id);
      if (goToUserLocation == null) {
        break missingId;
      }

      id = R.id.last_synced_message;
      TextView lastSyncedMessage = ViewBindings.findChildViewById(rootView, id);
      if (lastSyncedMessage == null) {
        break missingId;
      }

      // The MapView is looked up like any other view; a layout without it fails here with the map
      // id.
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.map_no_locations_set_text;
      TextView mapNoLocationsSetText = ViewBindings.findChildViewById(rootView, id);
      if (mapNoLocationsSetText == null) {
        break missingId;
      }

      id = R.id.map_toolbar;
      Toolbar mapToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mapToolbar == null) {
        break missingId;
      }

      id = R.id.scan_tag;
      ImageView scanTag = ViewBindings.findChildViewById(rootView, id);
      if (scanTag == null) {
        break missingId;
      }

      id = R.id.sync_to_setup_app_text;
      TextView syncToSetupAppText = ViewBindings.findChildViewById(rootView, id);
      if (syncToSetupAppText == null) {
        break missingId;
      }

      id = R.id.toggle_blocks;
      ImageView toggleBlocks = ViewBindings.findChildViewById(rootView, id);
      if (toggleBlocks == null) {
        break missingId;
      }

      id = R.id.toggle_markers;
      ImageView toggleMarkers = ViewBindings.findChildViewById(rootView, id);
      if (toggleMarkers == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order exactly. Several neighbours share a
      // type (TextView or ImageView), so a swap would still compile but bind the wrong views.
      return new FragmentHomeMapBinding((ConstraintLayout) rootView, addActivity, appBarLayout,
          container, gettingStartedDismissButton, gettingStartedGuide, gettingStartedText,
          goToUserLocation, lastSyncedMessage, map, mapNoLocationsSetText, mapToolbar, scanTag,
          syncToSetupAppText, toggleBlocks, toggleMarkers);
    }
    // getResourceName turns the numeric id into package:id/name, e.g.
    // com.raltetia.sectormentor:id/map_toolbar when the toolbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

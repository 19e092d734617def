/*
 * Declares the data-binding contract for the item_sample layout: six view references plus a
 * bindable SamplesListAdapter.ViewHolder that supplies their state. The static inflate overloads
 * without a component forward to their component overloads with DataBindingUtil's default
 * component, and those pass R.layout.item_sample to ViewDataBinding. bind does the same for a view
 * already inflated from that layout. setHolder is abstract; ItemSampleBindingImpl implements it by
 * recording the holder and scheduling a rebind that pushes selection, recently-added and
 * location-colour state into these views.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter;

public abstract class ItemSampleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView locationSetSample;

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

  /**
   * Holder most recently passed to setHolder; it is null before that, and a rebind then shows
   * empty defaults.
   */
  @Bindable
  protected SamplesListAdapter.ViewHolder mHolder;

  /**
   * Views arrive already resolved from the inflated layout and are stored once; _localFieldCount
   * is handed straight to ViewDataBinding.
   */
  protected ItemSampleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView locationSetSample, ImageView recentlyAddedCheckmark, TextView recentlyAddedCounter,
      AppCompatRadioButton selection, RelativeLayout thingButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.locationSetSample = locationSetSample;
    this.recentlyAddedCheckmark = recentlyAddedCheckmark;
    this.recentlyAddedCounter = recentlyAddedCounter;
    this.selection = selection;
    this.thingButton = thingButton;
    this.title = title;
  }

  public abstract void setHolder(@Nullable SamplesListAdapter.ViewHolder holder);

  @Nullable
  public SamplesListAdapter.ViewHolder getHolder() {
    return mHolder;
  }

  @NonNull
  public static ItemSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSampleBinding>inflateInternal(inflater, R.layout.item_sample, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates item_sample with no parent and without attaching, so the caller places the returned
    // root view.
    return ViewDataBinding.<ItemSampleBinding>inflateInternal(inflater, R.layout.item_sample, null, false, component);
  }

  public static ItemSampleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSampleBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from item_sample; the component argument is passed through as
    // given.
    return (ItemSampleBinding)bind(component, view, R.layout.item_sample);
  }
}

/*
 * Abstract data binding for item_header, a single title view tied to a
 * SamplesListAdapter.ViewHolder. Its static inflate and bind factories go through ViewDataBinding
 * with this layout id to reach the concrete implementation. That implementation fills the title
 * from the holder once setHolder has been called.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter;

public abstract class ItemHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  /**
   * Returned by getHolder. Only the implementation's setHolder assigns it, and that call also
   * schedules the title refresh.
   */
  @Bindable
  protected SamplesListAdapter.ViewHolder mHolder;

  protected ItemHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  public abstract void setHolder(@Nullable SamplesListAdapter.ViewHolder holder);

  @Nullable
  public SamplesListAdapter.ViewHolder getHolder() {
    return mHolder;
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. With attachToRoot false, the parent only provides layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id lets the library pick the implementation for this abstract type.
    return ViewDataBinding.<ItemHeaderBinding>inflateInternal(inflater, R.layout.item_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation with no parent layout parameters.
    return ViewDataBinding.<ItemHeaderBinding>inflateInternal(inflater, R.layout.item_header, null, false, component);
  }

  @NonNull
  public static ItemHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from item_header for the returned binding to be of this type.
    return (ItemHeaderBinding) bind(component, view, R.layout.item_header);
  }
}

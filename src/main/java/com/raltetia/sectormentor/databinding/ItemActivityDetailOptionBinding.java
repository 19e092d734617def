/*
 * Declares the typed surface of the item_activity_detail_option data-bound layout: a check icon, a
 * clickable row and a title, plus a bindable holder. setHolder is abstract; the concrete subclass
 * copies holder data into the views on rebind. The inflate and bind overloads end in
 * ViewDataBinding.inflateInternal or bind with this layout's ID, which returns the concrete class
 * typed as this abstract one.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailOptionsAdapter;

public abstract class ItemActivityDetailOptionBinding extends ViewDataBinding {
  @NonNull
  public final ImageView check;

  @NonNull
  public final RelativeLayout thingButton;

  @NonNull
  public final TextView title;

  @Bindable
  protected ActivityDetailOptionsAdapter.ViewHolder mHolder;

  /**
   * Protected, so only the subclass constructs it, passing views taken from the mapped binding
   * slots.
   */
  protected ItemActivityDetailOptionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView check, RelativeLayout thingButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.check = check;
    this.thingButton = thingButton;
    this.title = title;
  }

  /**
   * The implementation records the holder, marks the binding dirty and requests a rebind; views
   * change on the following bind pass.
   */
  public abstract void setHolder(@Nullable ActivityDetailOptionsAdapter.ViewHolder holder);

  @Nullable
  public ActivityDetailOptionsAdapter.ViewHolder getHolder() {
    // Null until setHolder supplies a holder.
    return mHolder;
  }

  @NonNull
  public static ItemActivityDetailOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Falls back to the default binding component, which is null unless the app set one through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ItemActivityDetailOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal resolves the concrete class from the layout ID and attaches to parent only
    // when attachToParent is true.
    return ViewDataBinding.<ItemActivityDetailOptionBinding>inflateInternal(inflater, R.layout.item_activity_detail_option, parent, attachToParent, component);
  }

  @NonNull
  public static ItemActivityDetailOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ItemActivityDetailOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching; adding the root to a hierarchy is left to
    // the caller.
    return ViewDataBinding.<ItemActivityDetailOptionBinding>inflateInternal(inflater, R.layout.item_activity_detail_option, null, false, component);
  }

  @NonNull
  public static ItemActivityDetailOptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ItemActivityDetailOptionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view was inflated from item_activity_detail_option.
    return (ItemActivityDetailOptionBinding)bind(component, view, R.layout.item_activity_detail_option);
  }
}

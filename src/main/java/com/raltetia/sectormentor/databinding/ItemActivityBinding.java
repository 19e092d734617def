/*
 * Declares the typed surface of the item_activity data-bound layout: five views and one bindable
 * holder variable. setHolder is left abstract for the concrete subclass, which pushes holder data
 * into the views. Each inflate and bind overload resolves to ViewDataBinding.inflateInternal or
 * bind with the item_activity layout ID. The library then picks the matching concrete class, so
 * callers work only with this abstract type.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.ui.thing_single.activity_history.ActivityHistoryAdapter;
import com.raltetia.sectormentor.widgets.texview.TextViewBold;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

public abstract class ItemActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextViewBold activityTypeName;

  @NonNull
  public final TextViewRegular date;

  @NonNull
  public final LinearLayout iconsGroup;

  @NonNull
  public final ConstraintLayout itemButton;

  @NonNull
  public final TextViewBold value;

  @Bindable
  protected ActivityHistoryAdapter.ViewHolder mHolder;

  /**
   * Protected, so construction happens only through the subclass, which maps each view from its
   * slot in the bound layout.
   */
  protected ItemActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextViewBold activityTypeName, TextViewRegular date, LinearLayout iconsGroup,
      ConstraintLayout itemButton, TextViewBold value) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityTypeName = activityTypeName;
    this.date = date;
    this.iconsGroup = iconsGroup;
    this.itemButton = itemButton;
    this.value = value;
  }

  /**
   * The implementation stores the holder, marks the binding dirty and schedules a rebind, so views
   * update on the next bind pass, not immediately.
   */
  public abstract void setHolder(@Nullable ActivityHistoryAdapter.ViewHolder holder);

  @Nullable
  public ActivityHistoryAdapter.ViewHolder getHolder() {
    // Returns null until setHolder has been called with a non-null holder.
    return mHolder;
  }

  @NonNull
  public static ItemActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the default binding component, which is null unless the app registered one through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ItemActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Returns the abstract type; inflateInternal chooses the concrete class from the item_activity
    // layout ID and honours attachToParent.
    return ViewDataBinding.<ItemActivityBinding>inflateInternal(inflater, R.layout.item_activity, parent, attachToParent, component);
  }

  @NonNull
  public static ItemActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ItemActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root to a
    // hierarchy itself.
    return ViewDataBinding.<ItemActivityBinding>inflateInternal(inflater, R.layout.item_activity, null, false, component);
  }

  @NonNull
  public static ItemActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ItemActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already-inflated item_activity view; the cast relies on the view having been
    // inflated from that layout.
    return (ItemActivityBinding)bind(component, view, R.layout.item_activity);
  }
}

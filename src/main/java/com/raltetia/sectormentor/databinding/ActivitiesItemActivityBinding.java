/*
 * Declares the binding for one row of the activities list. It holds typed references to the row's
 * views and a bindable ActivitiesAdapter.ViewHolder, and offers static factories that inflate or
 * attach to the activities_item_activity layout. Callers get an instance through inflate or bind
 * and then call setHolder. The concrete subclass then reads the holder and pushes its values into
 * the view fields.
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
import com.raltetia.sectormentor.ui.activities.ActivitiesAdapter;
import com.raltetia.sectormentor.widgets.texview.TextViewBold;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

public abstract class ActivitiesItemActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextViewBold activityTypeName;

  @NonNull
  public final TextViewRegular date;

  @NonNull
  public final LinearLayout iconsGroupMiddle;

  @NonNull
  public final ConstraintLayout itemButton;

  @NonNull
  public final TextViewRegular thingName;

  @NonNull
  public final TextViewBold value;

  /**
   * Backing field for the bindable holder variable. Only setHolder in the subclass writes it, and
   * getHolder returns it unchanged, so it stays null until a holder is set.
   */
  @Bindable
  protected ActivitiesAdapter.ViewHolder mHolder;

  protected ActivitiesItemActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextViewBold activityTypeName, TextViewRegular date, LinearLayout iconsGroupMiddle,
      ConstraintLayout itemButton, TextViewRegular thingName, TextViewBold value) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityTypeName = activityTypeName;
    this.date = date;
    this.iconsGroupMiddle = iconsGroupMiddle;
    this.itemButton = itemButton;
    this.thingName = thingName;
    this.value = value;
  }

  public abstract void setHolder(@Nullable ActivitiesAdapter.ViewHolder holder);

  @Nullable
  public ActivitiesAdapter.ViewHolder getHolder() {
    return mHolder;
  }

  /**
   * Uses the default binding component. When attachToRoot is false, root supplies layout
   * parameters only and the row is not added to it.
   */
  @NonNull
  public static ActivitiesItemActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitiesItemActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitiesItemActivityBinding>inflateInternal(inflater, R.layout.activities_item_activity, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the row's root gets no layout parameters derived
   * from a container.
   */
  @NonNull
  public static ActivitiesItemActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitiesItemActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitiesItemActivityBinding>inflateInternal(inflater, R.layout.activities_item_activity, null, false, component);
  }

  /**
   * Expects a view whose hierarchy already came from activities_item_activity, and uses the
   * default component.
   */
  public static ActivitiesItemActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitiesItemActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitiesItemActivityBinding)bind(component, view, R.layout.activities_item_activity);
  }
}

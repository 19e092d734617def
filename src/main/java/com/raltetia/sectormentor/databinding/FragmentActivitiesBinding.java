/*
 * Declares what the activities screen's layout exposes to code: the toolbar, the list and the root
 * coordinator as final view fields, and the showPlaceholder flag as a bindable variable. The
 * static inflate and bind methods never construct this class themselves. They go through
 * ViewDataBinding, which returns a concrete subclass such as FragmentActivitiesBindingImpl. That
 * subclass stores the flag and pushes it to the placeholder view.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.raltetia.sectormentor.R;

/**
 * Data-binding base for fragment_activities: the activities tab's toolbar and list, and the
 * placeholder that showPlaceholder makes visible when the list is empty.
 */
public abstract class FragmentActivitiesBinding extends ViewDataBinding {
  /**
   * Found by id only; the binding never writes to it.
   */
  @NonNull
  public final Toolbar activitiesToolbar;

  /**
   * The root view, which carries the id coordinator_layout and hosts the snackbars.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected boolean mShowPlaceholder;

  protected FragmentActivitiesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar activitiesToolbar, CoordinatorLayout coordinatorLayout, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activitiesToolbar = activitiesToolbar;
    this.coordinatorLayout = coordinatorLayout;
    this.recyclerView = recyclerView;
  }

  /**
   * Implementations store the flag and schedule a rebind; the placeholder is VISIBLE when true and
   * GONE when false.
   */
  public abstract void setShowPlaceholder(boolean showPlaceholder);

  /**
   * Returns the stored flag only. It does not read the placeholder's visibility, which lags behind
   * until the pending rebind runs.
   */
  public boolean getShowPlaceholder() {
    return mShowPlaceholder;
  }

  @NonNull
  public static FragmentActivitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which stays null unless one was set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static FragmentActivitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root only supplies layout params, unless attachToRoot is true; in that case the inflated
    // layout is also added to it.
    return ViewDataBinding.<FragmentActivitiesBinding>inflateInternal(inflater, R.layout.fragment_activities, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentActivitiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static FragmentActivitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root gets its layout params when the fragment's view is added.
    return ViewDataBinding.<FragmentActivitiesBinding>inflateInternal(inflater, R.layout.fragment_activities, null, false, component);
  }

  @NonNull
  public static FragmentActivitiesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static FragmentActivitiesBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_activities layout.
    return (FragmentActivitiesBinding) bind(component, view, R.layout.fragment_activities);
  }
}

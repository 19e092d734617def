/*
 * Abstract data binding for the item_activity_option layout. It exposes the check icon, the
 * clickable thingButton row and the title, plus a bindable ActivityOptionsAdapter.ViewHolder.
 * Every static inflate and bind factory passes this layout id to ViewDataBinding, which returns
 * the concrete implementation. Callers first inflate or bind, then call setHolder. That holder
 * supplies the title and selection state and receives the row's clicks.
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
import com.raltetia.sectormentor.ui.activity_options.ActivityOptionsAdapter;

public abstract class ItemActivityOptionBinding extends ViewDataBinding {
  @NonNull
  public final ImageView check;

  @NonNull
  public final RelativeLayout thingButton;

  @NonNull
  public final TextView title;

  /**
   * Returned by getHolder. Only the implementation's setHolder writes it, and that call also
   * schedules the views to refresh from the new holder.
   */
  @Bindable
  protected ActivityOptionsAdapter.ViewHolder mHolder;

  protected ItemActivityOptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView check, RelativeLayout thingButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.check = check;
    this.thingButton = thingButton;
    this.title = title;
  }

  public abstract void setHolder(@Nullable ActivityOptionsAdapter.ViewHolder holder);

  @Nullable
  public ActivityOptionsAdapter.ViewHolder getHolder() {
    return mHolder;
  }

  @NonNull
  public static ItemActivityOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. With attachToRoot false, root only supplies layout
    // parameters and the caller adds the view later.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemActivityOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library uses the layout id to build the matching implementation for this abstract type.
    return ViewDataBinding.<ItemActivityOptionBinding>inflateInternal(inflater, R.layout.item_activity_option, root, attachToRoot, component);
  }

  @NonNull
  public static ItemActivityOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemActivityOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false inflates a detached view that gets no layout parameters from a
    // parent.
    return ViewDataBinding.<ItemActivityOptionBinding>inflateInternal(inflater, R.layout.item_activity_option, null, false, component);
  }

  @NonNull
  public static ItemActivityOptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemActivityOptionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view was inflated from item_activity_option, because the layout id
    // decides which implementation is returned.
    return (ItemActivityOptionBinding) bind(component, view, R.layout.item_activity_option);
  }
}

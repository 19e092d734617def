/*
 * Abstract data binding for item_basal_cover_option. The row holds minus and plus buttons, a
 * counter, a check icon, a title and an option container, and is tied to a
 * BasalCoverOptionsAdapter.ViewHolder. Every static inflate and bind factory reaches the concrete
 * implementation through ViewDataBinding using this layout id. Once the binding exists, setHolder
 * supplies the holder. The holder's count and title drive the visible views, and its handlers
 * receive the button presses.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.ui.activity_detail.BasalCoverOptionsAdapter;

public abstract class ItemBasalCoverOptionBinding extends ViewDataBinding {
  @NonNull
  public final ImageView check;

  @NonNull
  public final TextView counter;

  @NonNull
  public final MaterialButton minusButton;

  /**
   * option is located by view id, not by a binding expression, so the binding never updates it.
   */
  @NonNull
  public final ConstraintLayout option;

  @NonNull
  public final MaterialButton plusButton;

  @NonNull
  public final TextView title;

  /**
   * Returned by getHolder. It is written only through the implementation's setHolder, which also
   * schedules the refresh.
   */
  @Bindable
  protected BasalCoverOptionsAdapter.ViewHolder mHolder;

  protected ItemBasalCoverOptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView check, TextView counter, MaterialButton minusButton, ConstraintLayout option,
      MaterialButton plusButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.check = check;
    this.counter = counter;
    this.minusButton = minusButton;
    this.option = option;
    this.plusButton = plusButton;
    this.title = title;
  }

  public abstract void setHolder(@Nullable BasalCoverOptionsAdapter.ViewHolder holder);

  @Nullable
  public BasalCoverOptionsAdapter.ViewHolder getHolder() {
    return mHolder;
  }

  @NonNull
  public static ItemBasalCoverOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using the default binding component. With attachToRoot
    // false, root only lends layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBasalCoverOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells the library which implementation to build for this abstract type.
    return ViewDataBinding.<ItemBasalCoverOptionBinding>inflateInternal(inflater, R.layout.item_basal_cover_option, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBasalCoverOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBasalCoverOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false yields a detached view without parent layout parameters.
    return ViewDataBinding.<ItemBasalCoverOptionBinding>inflateInternal(inflater, R.layout.item_basal_cover_option, null, false, component);
  }

  @NonNull
  public static ItemBasalCoverOptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBasalCoverOptionBinding bind(@NonNull View view, @Nullable Object component) {
    // Valid only for a view whose layout is item_basal_cover_option, because that id decides the
    // returned implementation.
    return (ItemBasalCoverOptionBinding) bind(component, view, R.layout.item_basal_cover_option);
  }
}

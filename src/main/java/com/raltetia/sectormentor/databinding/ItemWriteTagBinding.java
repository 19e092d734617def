/*
 * Declares the data-binding contract for the item_write_tag layout: references to its contactless
 * icon, selection radio button, thing button and title, plus a bindable
 * WriteTagAdapter.ViewHolder. The inflate and bind overloads without a component forward to their
 * component overloads using DataBindingUtil's default component. Those overloads pass
 * R.layout.item_write_tag to ViewDataBinding to build or attach the binding. setHolder is
 * abstract, so storing the holder and scheduling a rebind is left to a subclass.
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
import com.raltetia.sectormentor.ui.write_tag.WriteTagAdapter;

public abstract class ItemWriteTagBinding extends ViewDataBinding {
  @NonNull
  public final ImageView contactlessIcon;

  @NonNull
  public final AppCompatRadioButton selection;

  @NonNull
  public final RelativeLayout thingButton;

  @NonNull
  public final TextView title;

  /**
   * Holder set through the subclass's setHolder and read back by getHolder; it is null until one
   * is set.
   */
  @Bindable
  protected WriteTagAdapter.ViewHolder mHolder;

  /**
   * All four views come already resolved from the inflated layout and are stored as given;
   * _localFieldCount goes straight to ViewDataBinding.
   */
  protected ItemWriteTagBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView contactlessIcon, AppCompatRadioButton selection, RelativeLayout thingButton,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contactlessIcon = contactlessIcon;
    this.selection = selection;
    this.thingButton = thingButton;
    this.title = title;
  }

  public abstract void setHolder(@Nullable WriteTagAdapter.ViewHolder holder);

  @Nullable
  public WriteTagAdapter.ViewHolder getHolder() {
    return mHolder;
  }

  @NonNull
  public static ItemWriteTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemWriteTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemWriteTagBinding>inflateInternal(inflater, R.layout.item_write_tag, root, attachToRoot, component);
  }

  @NonNull
  public static ItemWriteTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemWriteTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // hierarchy.
    return ViewDataBinding.<ItemWriteTagBinding>inflateInternal(inflater, R.layout.item_write_tag, null, false, component);
  }

  public static ItemWriteTagBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemWriteTagBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemWriteTagBinding)bind(component, view, R.layout.item_write_tag);
  }
}

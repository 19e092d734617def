/*
 * Declares the data-binding contract for the item_header_write_tag layout. It holds the layout's
 * title TextView and a bindable WriteTagAdapter.ViewHolder, and offers static factories that
 * either inflate that layout or bind a view already inflated from it. Each factory without a
 * component argument forwards to its component overload, passing DataBindingUtil's default
 * component, and that overload hands the layout id to ViewDataBinding. Setting the holder is left
 * abstract; ItemHeaderWriteTagBindingImpl implements it and turns the holder's title into the
 * TextView text.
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
import com.raltetia.sectormentor.ui.write_tag.WriteTagAdapter;

public abstract class ItemHeaderWriteTagBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  /**
   * Current holder whose title feeds the title view; it is null until setHolder runs, and
   * getHolder returns it as stored.
   */
  @Bindable
  protected WriteTagAdapter.ViewHolder mHolder;

  protected ItemHeaderWriteTagBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  public abstract void setHolder(@Nullable WriteTagAdapter.ViewHolder holder);

  @Nullable
  public WriteTagAdapter.ViewHolder getHolder() {
    return mHolder;
  }

  @NonNull
  public static ItemHeaderWriteTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHeaderWriteTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemHeaderWriteTagBinding>inflateInternal(inflater, R.layout.item_header_write_tag, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHeaderWriteTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHeaderWriteTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return ViewDataBinding.<ItemHeaderWriteTagBinding>inflateInternal(inflater, R.layout.item_header_write_tag, null, false, component);
  }

  public static ItemHeaderWriteTagBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHeaderWriteTagBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemHeaderWriteTagBinding)bind(component, view, R.layout.item_header_write_tag);
  }
}

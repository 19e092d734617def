/*
 * Implements the header binding by copying the holder's title into the title TextView on each
 * rebind, after mapping the two views of item_header_write_tag. setHolder and invalidateAll set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the same lock and applies them. Bit 0x1 marks a new holder and 0x2 a full refresh, and
 * either one triggers the text update.
 */
package com.raltetia.sectormentor.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemHeaderWriteTagBindingImpl extends ItemHeaderWriteTagBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  @NonNull
  private final LinearLayout mboundView0;

  public ItemHeaderWriteTagBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings collects the layout's 2 views into an array, with index 0 the LinearLayout root
    // and index 1 the title.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private ItemHeaderWriteTagBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (android.widget.TextView) bindings[1]
      );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    // Marks everything dirty so the first pass sets the title text even before any holder is
    // supplied.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the holder variable is recognised; any other id returns false and leaves the binding
    // unchanged, while a non-holder object passed for this id fails the cast.
    if (com.raltetia.sectormentor.BR.holder == variableId) {
      setHolder((com.raltetia.sectormentor.ui.write_tag.WriteTagAdapter.ViewHolder) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setHolder(@Nullable com.raltetia.sectormentor.ui.write_tag.WriteTagAdapter.ViewHolder Holder) {
    this.mHolder = Holder;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.raltetia.sectormentor.BR.holder);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.raltetia.sectormentor.ui.write_tag.WriteTagAdapter.ViewHolder holder = mHolder;
    java.lang.String holderTitle = null;

    if ((dirtyFlags & 0x3L) != 0) {



                // A null holder leaves holderTitle null, so the title text is set to null rather
                // than left as it was.
                if (holder != null) {
                    // read Holder.title
                    holderTitle = holder.getTitle();
                }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, holderTitle);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): holder
      flag 1 (0x2L): null
    flag mapping end*/
}

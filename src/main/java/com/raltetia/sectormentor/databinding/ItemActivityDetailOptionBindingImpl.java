/*
 * Concrete binding for item_activity_detail_option that shows an
 * ActivityDetailOptionsAdapter.ViewHolder's title and shows the check icon only when that holder
 * reports itself selected. setHolder and invalidateAll set dirty bits and request a rebind.
 * executeBindings consumes those bits under a lock and writes only what they select. Row clicks go
 * through one fixed listener to the current holder's onItemClicked.
 */
package com.raltetia.sectormentor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.generated.callback.OnClickListener;

public class ItemActivityDetailOptionBindingImpl extends ItemActivityDetailOptionBinding implements com.raltetia.sectormentor.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No null entries here: every view in this layout carries a binding tag, so no extra
        // ID-to-slot table is needed.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ItemActivityDetailOptionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills four slots, 0 to 3, from the tagged views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemActivityDetailOptionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot mapping: 0 is the root LinearLayout kept privately, 1 is thingButton, 2 is title, 3
        // is check. Zero local fields are watched, which matches onFieldChange always returning
        // false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.check.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.thingButton.setTag(null);
        this.title.setTag(null);
        // Associates the root with this binding so binding the same view again reuses this
        // instance.
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 is enough: it passes both the 0x3 data check and the 0x2 listener
                // check in executeBindings.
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
        // holder is the only accepted variable; other IDs are rejected with false.
        if (com.raltetia.sectormentor.BR.holder == variableId) {
            setHolder((com.raltetia.sectormentor.ui.activity_detail.ActivityDetailOptionsAdapter.ViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHolder(@Nullable com.raltetia.sectormentor.ui.activity_detail.ActivityDetailOptionsAdapter.ViewHolder Holder) {
        // Set before marking dirty so the scheduled rebind reads this holder.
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
            // Takes and clears the flags atomically, so changes made during this pass trigger
            // another pass rather than being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.raltetia.sectormentor.ui.activity_detail.ActivityDetailOptionsAdapter.ViewHolder holder = mHolder;
        int holderSelectedVISIBLEGONE = 0;
        java.lang.String holderTitle = null;

        // Runs when the holder changed (0x1) or everything was invalidated (0x2). Example: flags
        // 0x1 update the check and title but skip the listener block.
        if ((dirtyFlags & 0x3L) != 0) {
            boolean holderSelected = false;

                // A null holder leaves selected false and title null, so the check is GONE and the
                // title is cleared.
                if (holder != null) {
                    // read holder.selected
                    holderSelected = holder.isSelected();
                    // read holder.title
                    holderTitle = holder.getTitle();
                }
            if ((dirtyFlags & 0x3L) != 0) {
                if (holderSelected) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                    // read holder.selected ? View.VISIBLE : View.GONE
                    holderSelectedVISIBLEGONE = ((holderSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.check.setVisibility(holderSelectedVISIBLEGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, holderTitle);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Attached only on full invalidation, since the single callback object looks up
            // mHolder when it is clicked.
            this.thingButton.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        boolean HolderJavaLangObjectNull = false;
        // Copies mHolder into a local before the null check, so a concurrent setHolder(null)
        // cannot slip in between the check and the call; clicks with no holder are ignored.
        com.raltetia.sectormentor.ui.activity_detail.ActivityDetailOptionsAdapter.ViewHolder holder = mHolder;

        HolderJavaLangObjectNull = (holder) != (null);
        if (HolderJavaLangObjectNull) {
            holder.onItemClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

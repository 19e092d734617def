/*
 * Concrete binding for item_activity that copies fields of an ActivityHistoryAdapter.ViewHolder
 * into a row's views and routes row clicks back to that holder. setHolder and invalidateAll set
 * bits in mDirtyFlags and request a rebind. executeBindings then clears those bits under a lock
 * and applies only the updates they select. Bit 0x1 means the holder changed, and bit 0x2 means a
 * full refresh that also sets the click listener. The click callback reads the current holder when
 * a click happens, so a newly set holder needs no new listener.
 */
package com.raltetia.sectormentor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.generated.callback.OnClickListener;

public class ItemActivityBindingImpl extends ItemActivityBinding implements com.raltetia.sectormentor.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // icons_group has an ID but no bound expression, so it is given fixed slot 7; the other
        // views fill slots 0 to 6 from their binding tags.
        sViewsWithIds.put(R.id.icons_group, 7);
    }
    // views
    @NonNull
    private final android.widget.ImageView mboundView2;
    @NonNull
    private final android.widget.ImageView mboundView3;
    @NonNull
    private final android.widget.ImageView mboundView4;
    /**
     * A single fixed listener created once; it forwards clicks to _internalCallbackOnClick with
     * source ID 1.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ItemActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 8-entry array, slots 0 to 7, by walking the root's views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot mapping: 0 is the root itemButton, 1 is activityTypeName, 5 is value, 6 is date, 7
        // is iconsGroup. Slots 2 to 4 are the three unnamed icons assigned below. The local field
        // count is 0 because no observable fields are watched, which matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0
            , (com.raltetia.sectormentor.widgets.texview.TextViewBold) bindings[1]
            , (com.raltetia.sectormentor.widgets.texview.TextViewRegular) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.raltetia.sectormentor.widgets.texview.TextViewBold) bindings[5]
            );
        // Clears the binding tags that mapBindings used to find views, so they do not linger as
        // the views' tags.
        this.activityTypeName.setTag(null);
        this.date.setTag(null);
        this.itemButton.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.value.setTag(null);
        // Tags the root with this binding so a later bind call on the same view can find this
        // instance instead of building a new one.
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 1);
        // Replaces the all-ones initial mDirtyFlags with 0x2 so the first bind pass sets every
        // view and the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x2 on its own already passes both tests in
                // executeBindings, the 0x3 mask for holder data and 0x2 for the listener, so a
                // pending 0x1 is covered.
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
        // holder is the only variable this layout accepts; any other ID returns false and changes
        // nothing.
        if (com.raltetia.sectormentor.BR.holder == variableId) {
            setHolder((com.raltetia.sectormentor.ui.thing_single.activity_history.ActivityHistoryAdapter.ViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHolder(@Nullable com.raltetia.sectormentor.ui.thing_single.activity_history.ActivityHistoryAdapter.ViewHolder Holder) {
        // Stores the field before marking dirty, so a bind pass triggered by requestRebind reads
        // the new holder.
        this.mHolder = Holder;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of the binding's holder property before scheduling the view update.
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
            // Snapshots and clears the flags under the lock, so a setHolder that arrives during
            // this pass sets bits again for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.raltetia.sectormentor.ui.thing_single.activity_history.ActivityHistoryAdapter.ViewHolder holder = mHolder;
        java.lang.String holderActivityTypeName = null;
        java.lang.String holderDate = null;
        java.lang.String holderValue = null;
        int holderPhotoIsVisibleVISIBLEGONE = 0;
        int holderLocationIsVisibleVISIBLEGONE = 0;
        int holderAttachmentIsVisibleVISIBLEGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxHolderLocationSetColour = 0;

        // Example: after setHolder only, the flags are 0x1, so 0x1 & 0x3 is non-zero and texts and
        // icons update, but 0x1 & 0x2 is zero and the listener is left alone. After invalidateAll,
        // the flags are 0x2 and both blocks run.
        if ((dirtyFlags & 0x3L) != 0) {
            boolean holderPhotoIsVisible = false;
            java.lang.Integer holderLocationSetColour = null;
            boolean holderLocationIsVisible = false;
            boolean holderAttachmentIsVisible = false;

                // With a null holder the defaults stay in place: all three texts become null, the
                // three visibility booleans are false so every icon is GONE, and the tint colour
                // is 0.
                if (holder != null) {
                    // read holder.photoIsVisible
                    holderPhotoIsVisible = holder.getPhotoIsVisible();
                    // read holder.locationSetColour
                    holderLocationSetColour = holder.getLocationSetColour();
                    // read holder.date
                    holderDate = holder.getDate();
                    // read holder.activityTypeName
                    holderActivityTypeName = holder.getActivityTypeName();
                    // read holder.locationIsVisible
                    holderLocationIsVisible = holder.getLocationIsVisible();
                    // read holder.value
                    holderValue = holder.getValue();
                    // read holder.attachmentIsVisible
                    holderAttachmentIsVisible = holder.getAttachmentIsVisible();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(holderPhotoIsVisible) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(holderLocationIsVisible) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(holderAttachmentIsVisible) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                    // read holder.photoIsVisible ? View.VISIBLE : View.GONE
                    holderPhotoIsVisibleVISIBLEGONE = ((holderPhotoIsVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read ViewDataBinding.safeUnbox(holder.locationSetColour)
                    androidxDatabindingViewDataBindingSafeUnboxHolderLocationSetColour = androidx.databinding.ViewDataBinding.safeUnbox(holderLocationSetColour);
                    // read holder.locationIsVisible ? View.VISIBLE : View.GONE
                    holderLocationIsVisibleVISIBLEGONE = ((holderLocationIsVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read holder.attachmentIsVisible ? View.VISIBLE : View.GONE
                    holderAttachmentIsVisibleVISIBLEGONE = ((holderAttachmentIsVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.activityTypeName, holderActivityTypeName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.date, holderDate);
            // The icon in slot 2 receives both the location visibility and the location colour;
            // the colour goes through the static setImageTint method declared in
            // SamplesListAdapter.
            this.mboundView2.setVisibility(holderLocationIsVisibleVISIBLEGONE);
            com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter.setImageTint(this.mboundView2, androidxDatabindingViewDataBindingSafeUnboxHolderLocationSetColour);
            this.mboundView3.setVisibility(holderAttachmentIsVisibleVISIBLEGONE);
            this.mboundView4.setVisibility(holderPhotoIsVisibleVISIBLEGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.value, holderValue);
        }
        // The listener object never changes, so it is attached only on full invalidation rather
        // than on every holder change.
        if ((dirtyFlags & 0x2L) != 0) {
            this.itemButton.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        boolean HolderJavaLangObjectNull = false;
        // Reads mHolder once into a local, so a setHolder(null) on another thread between the null
        // check and the call cannot cause a NullPointerException; a click with no holder does
        // nothing.
        com.raltetia.sectormentor.ui.thing_single.activity_history.ActivityHistoryAdapter.ViewHolder holder = mHolder;

        HolderJavaLangObjectNull = (holder) != (null);
        if (HolderJavaLangObjectNull) {
            holder.onItemClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

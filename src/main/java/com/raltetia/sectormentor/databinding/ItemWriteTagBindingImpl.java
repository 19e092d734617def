/*
 * Binds one write-tag list row to a WriteTagAdapter.ViewHolder. The constructor maps the row's
 * five views, clears their tags, creates a single click callback and forces a full rebind.
 * setHolder stores the holder, sets dirty bit 0x1 and requests a rebind. executeBindings later
 * snapshots and clears the dirty bits under the lock, pushes the holder's tint colour and title to
 * the views whenever either bit is set, and attaches the click listener only on a full rebind.
 * Clicks on thingButton come back through _internalCallbackOnClick, which forwards them to the
 * holder's onItemClicked when a holder is set.
 */
package com.raltetia.sectormentor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltetia.sectormentor.R;

public class ItemWriteTagBindingImpl extends ItemWriteTagBinding implements com.raltetia.sectormentor.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The selection button has an id but no binding expression, so it is found by id and
        // stored in bindings slot 4.
        sViewsWithIds.put(R.id.selection, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback7;

    public ItemWriteTagBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a five-slot array: slot 0 is the root LinearLayout, slots 1 to 3 are
        // the bound views and slot 4 is the selection button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemWriteTagBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Clearing the tags removes the layout's binding tags once the views have been mapped, so
        // they do not stay on the views.
        this.contactlessIcon.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.thingButton.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.raltetia.sectormentor.generated.callback.OnClickListener(this, 1);
        // Sets the full-rebind bit so that the first executeBindings pass also attaches the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs because 0x2 alone is enough: executeBindings tests
                // 0x3, so a full rebind also refreshes the holder-driven views.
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
        // Only the holder variable is handled; any other id returns false so the caller knows it
        // was not set.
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
            // Only the holder bit is set. The click listener is not reattached, because the
            // callback reads mHolder at click time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.raltetia.sectormentor.BR.holder);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so field-change notifications never cause a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives during binding
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String holderTitle = null;
        com.raltetia.sectormentor.ui.write_tag.WriteTagAdapter.ViewHolder holder = mHolder;
        java.lang.Integer holderContactlessIconColour = null;
        int androidxDatabindingViewDataBindingSafeUnboxHolderContactlessIconColour = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null holder, the title stays null and the colour unboxes to 0, so the
                // views are reset rather than left with stale values.
                if (holder != null) {
                    // read holder.contactlessIconColour
                    holderContactlessIconColour = holder.getContactlessIconColour();
                    // read holder.title
                    holderTitle = holder.getTitle();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(holder.contactlessIconColour)
                androidxDatabindingViewDataBindingSafeUnboxHolderContactlessIconColour = androidx.databinding.ViewDataBinding.safeUnbox(holderContactlessIconColour);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.raltetia.sectormentor.ui.write_tag.WriteTagAdapter.setImageTint(this.contactlessIcon, androidxDatabindingViewDataBindingSafeUnboxHolderContactlessIconColour);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, holderTitle);
        }
        // The listener is set only on a full rebind, since it looks up the holder on each click.
        if ((dirtyFlags & 0x2L) != 0) {

            this.thingButton.setOnClickListener(mCallback7);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // holder != null
        boolean holderJavaLangObjectNull = false;
        // holder
        com.raltetia.sectormentor.ui.write_tag.WriteTagAdapter.ViewHolder holder = mHolder;



        // The holder was read once into a local, so a setHolder(null) on another thread cannot
        // null it between this check and the call.
        holderJavaLangObjectNull = (holder) != (null);
        if (holderJavaLangObjectNull) {




            holder.onItemClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): holder
        flag 1 (0x2L): full rebind
    flag mapping end*/
}

/*
 * Writes the name of the holder's Thing into the header title. setHolder stores the holder, sets a
 * dirty bit and requests a rebind. executeBindings then takes and clears the flags under the lock,
 * walks from holder to thing to name with a null check at each step, and sets the text. There are
 * no listeners, so both an invalidate and a holder change lead to the same single text update.
 */
package com.raltetia.sectormentor.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemHeaderBindingImpl extends ItemHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: index 0 is the root LinearLayout and index 1 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tags removes the layout's binding markers from the root and title.
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The title update tests 0x3, so this 0x2 bit reruns it just as a holder change
                // does.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is also true for the initial all-ones flags, until the first executeBindings
            // clears them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id is rejected with false and nothing changes.
        if (com.raltetia.sectormentor.BR.holder == variableId) {
            setHolder((com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter.ViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHolder(@Nullable com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter.ViewHolder Holder) {
        this.mHolder = Holder;
        synchronized(this) {
            // This marks the holder bit; the title itself changes only when the rebind requested
            // below runs.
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
            // Taking and clearing together under the lock means a setHolder made during the update
            // sets bits for a later pass rather than being erased.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.raltetia.sectormentor.model.realm.Thing holderThing = null;
        java.lang.String holderThingName = null;
        com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter.ViewHolder holder = mHolder;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null holder skips the read, leaving holderThing null, so the next check also
                // skips the name.
                if (holder != null) {
                    // read holder.thing
                    holderThing = holder.getThing();
                }


                // A missing holder or a holder without a Thing leaves the name null, and the title
                // is then given null text.
                if (holderThing != null) {
                    // read holder.thing.name
                    holderThingName = holderThing.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, holderThingName);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): holder
        flag 1 (0x2L): null
    flag mapping end*/
}

/*
 * Mirrors a BasalCoverOptionsAdapter.ViewHolder's count and title onto a cover option row and
 * routes its two buttons back to the holder. setHolder records a dirty bit and requests a rebind.
 * executeBindings then reads the count and title. It shows the check and counter only when the
 * count is above zero, writes the count as text, and on a full invalidate attaches both button
 * listeners. The minus and plus buttons share _internalCallbackOnClick and are told apart by the
 * ids 1 and 2 given to their OnClickListener instances. The dirty flags are read and cleared under
 * the instance lock.
 */
package com.raltetia.sectormentor.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.generated.callback.OnClickListener;

public class ItemBasalCoverOptionBindingImpl extends ItemBasalCoverOptionBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only option is looked up by view id rather than by a binding tag. mapBindings stores it
        // at index 6, after the tagged views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.option, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;

    public ItemBasalCoverOptionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: 0 root, 1 minusButton, 2 title, 3 check, 4 counter, 5 plusButton, 6 option.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemBasalCoverOptionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        this.check.setTag(null);
        this.counter.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.minusButton.setTag(null);
        this.plusButton.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new OnClickListener(this, 2);
        // Id 1 selects the minus branch of _internalCallbackOnClick and id 2, above, the plus
        // branch. Swapping the ids would swap what the buttons do.
        mCallback8 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x2 is set, but the holder block tests 0x3, so invalidating also rereads
                // count and title and reattaches both listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is also true for the all-ones starting value, so a fresh binding reports
            // pending work until its first pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than holder returns false and leaves the binding unchanged.
        if (com.raltetia.sectormentor.BR.holder == variableId) {
            setHolder((com.raltetia.sectormentor.ui.activity_detail.BasalCoverOptionsAdapter.ViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHolder(@Nullable com.raltetia.sectormentor.ui.activity_detail.BasalCoverOptionsAdapter.ViewHolder Holder) {
        this.mHolder = Holder;
        synchronized(this) {
            // Bit 0x1 reruns the count and title updates but not the listener setup, which needs
            // bit 0x2.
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
            // Copying and clearing together under the lock means a setHolder during the view
            // updates leaves its bits for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int holderConstGetCount = 0;
        java.lang.String holderTitle = null;
        int androidxDatabindingViewDataBindingSafeUnboxHolderGetCount0 = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxHolderGetCountGreaterThan00 = false;
        java.lang.String textViewAndroidStringHolderCounter = null;
        int androidxDatabindingViewDataBindingSafeUnboxHolderGetCountGreaterThan0ViewVISIBLEViewGONE0 = 0;
        com.raltetia.sectormentor.ui.activity_detail.BasalCoverOptionsAdapter.ViewHolder holder = mHolder;

        if ((dirtyFlags & 0x3L) != 0) {



                // With no holder the count stays 0 and the title null, so check and counter are
                // hidden, the counter text becomes "0" and the title gets null text.
                if (holder != null) {
                    // read holder.getCount()
                    holderConstGetCount = holder.getCount();
                    // read holder.title
                    holderTitle = holder.getTitle();
                }
            // read androidx.databinding.ViewDataBinding.safeUnbox(holder.getCount())
            androidxDatabindingViewDataBindingSafeUnboxHolderGetCount0 = (holderConstGetCount);
            // read androidx.databinding.ViewDataBinding.safeUnbox(holder.getCount()) > 0
            androidxDatabindingViewDataBindingSafeUnboxHolderGetCountGreaterThan00 = (((androidxDatabindingViewDataBindingSafeUnboxHolderGetCount0) > (0))) ? (true) : (false);
            // read String.valueOf(androidx.databinding.ViewDataBinding.safeUnbox(holder.getCount()))
            textViewAndroidStringHolderCounter = java.lang.String.valueOf(androidxDatabindingViewDataBindingSafeUnboxHolderGetCount0);
            // read androidx.databinding.ViewDataBinding.safeUnbox(holder.getCount()) > 0 ? View.VISIBLE : View.GONE
            androidxDatabindingViewDataBindingSafeUnboxHolderGetCountGreaterThan0ViewVISIBLEViewGONE0 = ((androidxDatabindingViewDataBindingSafeUnboxHolderGetCountGreaterThan00) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                if((dirtyFlags & 0x3L) != 0) {
                    // Example: a count of 3 gives true, VISIBLE and the text "3". A count of 0
                    // gives false and GONE. A negative count such as -1 also hides the views,
                    // while its text "-1" is still written.
                    if(androidxDatabindingViewDataBindingSafeUnboxHolderGetCountGreaterThan00) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // check and counter share one visibility value, so they always appear and disappear
            // together.
            this.check.setVisibility(androidxDatabindingViewDataBindingSafeUnboxHolderGetCountGreaterThan0ViewVISIBLEViewGONE0);
            this.counter.setVisibility(androidxDatabindingViewDataBindingSafeUnboxHolderGetCountGreaterThan0ViewVISIBLEViewGONE0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.counter, textViewAndroidStringHolderCounter);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, holderTitle);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The listeners read mHolder only when pressed, so attaching them once covers later
            // holder changes.
            this.minusButton.setOnClickListener(mCallback8);
            this.plusButton.setOnClickListener(mCallback9);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // holder != null
        boolean holderJavaLangObjectNull = false;
        // holder
        com.raltetia.sectormentor.ui.activity_detail.BasalCoverOptionsAdapter.ViewHolder holder = mHolder;
        // sourceId is the id given to each OnClickListener in the constructor. Any other id
        // matches no case and does nothing.
        switch(sourceId) {
            case 1: {
                // A null holder at click time turns the press into a no-op. The same check guards
                // the plus branch.
                holderJavaLangObjectNull = (holder) != (null);
                if (holderJavaLangObjectNull) {
                    // holder.onMinusClicked
                    holder.onMinusClicked();
                }
                break;
            }
            case 2: {
                holderJavaLangObjectNull = (holder) != (null);
                if (holderJavaLangObjectNull) {
                    // holder.onPlusClicked
                    holder.onPlusClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): holder
        flag 1 (0x2L): null
        flag 2 (0x4L): holder.count > 0 ? View.VISIBLE : View.GONE == false
        flag 3 (0x8L): holder.count > 0 ? View.VISIBLE : View.GONE == true
    flag mapping end*/
}

/*
 * Keeps an option row in step with an ActivityOptionsAdapter.ViewHolder. setHolder stores the
 * holder, sets a dirty bit and requests a rebind. executeBindings then reads and clears the bits,
 * pulls the title and selection from the holder, shows the check icon only when the row is
 * selected, and on a full invalidate attaches the row's click listener. That listener carries id 1
 * and calls back into _internalCallbackOnClick, which forwards the click to whatever holder is
 * current at click time. The dirty flags are shared between these methods under the instance lock.
 */
package com.raltetia.sectormentor.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.generated.callback.OnClickListener;

public class ItemActivityOptionBindingImpl extends ItemActivityOptionBinding implements OnClickListener.Listener {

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
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public ItemActivityOptionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 4 slots by binding index: 0 is the root LinearLayout, 1 thingButton, 2
        // title and 3 check.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemActivityOptionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The constructor ends by creating one shared click listener with id 1 and marking
        // everything dirty, so the first pass updates every view.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Clearing the tags removes the binding markers that the layout puts on these views.
        this.check.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.thingButton.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x2 is set here. The holder-dependent block tests 0x3, so a full
                // invalidate also rereads the holder and reattaches the listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is also true for the all-ones starting value, until the first executeBindings
            // clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id is ignored and reported as false, so the caller can tell the value
        // was not taken.
        if (com.raltetia.sectormentor.BR.holder == variableId) {
            setHolder((com.raltetia.sectormentor.ui.activity_options.ActivityOptionsAdapter.ViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHolder(@Nullable com.raltetia.sectormentor.ui.activity_options.ActivityOptionsAdapter.ViewHolder Holder) {
        this.mHolder = Holder;
        synchronized(this) {
            // Bit 0x1 reruns the title and check updates but not the listener setup, which only
            // bit 0x2 triggers.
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
        // Copying and clearing under the lock means a setHolder arriving during the view updates
        // sets fresh bits for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int holderIsSelectedViewVISIBLEViewGONE = 0;
        java.lang.String holderTitle = null;
        com.raltetia.sectormentor.ui.activity_options.ActivityOptionsAdapter.ViewHolder holder = mHolder;
        boolean holderIsSelected = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null holder keeps the defaults, not selected and a null title, so the check is
                // hidden and the title gets null text.
                if (holder != null) {
                    // read holder.isSelected()
                    holderIsSelected = holder.isSelected();
                    // read holder.title
                    holderTitle = holder.getTitle();
                }


                if((dirtyFlags & 0x3L) != 0) {
                    if(holderIsSelected) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }

            // read androidx.databinding.ViewDataBinding.safeUnbox(holder.isSelected()) ? View.VISIBLE : View.GONE
            holderIsSelectedViewVISIBLEViewGONE = ((holderIsSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.check.setVisibility(holderIsSelectedViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, holderTitle);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The listener reads mHolder only when clicked, so attaching it once is enough even
            // after later holder changes.
            this.thingButton.setOnClickListener(mCallback3);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // holder != null
        boolean holderJavaLangObjectNull = false;
        // holder
        com.raltetia.sectormentor.ui.activity_options.ActivityOptionsAdapter.ViewHolder holder = mHolder;



        // A click before any holder is set, or after the holder is set to null, does nothing.
        holderJavaLangObjectNull = (holder) != (null);
        if (holderJavaLangObjectNull) {




            holder.onItemClicked();
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): holder
        flag 1 (0x2L): null
        flag 2 (0x4L): holder.isSelected() ? View.VISIBLE : View.GONE == false
        flag 3 (0x8L): holder.isSelected() ? View.VISIBLE : View.GONE == true
    flag mapping end*/
}

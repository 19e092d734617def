/*
 * Implements the activities row binding by tracking dirty bits and copying values from
 * ActivitiesAdapter.ViewHolder into the row's views. The constructor maps the nine views into an
 * array, stores them, creates the click callback and marks everything dirty. setHolder sets its
 * own bit and requests a rebind. executeBindings then takes and clears the bits under the object
 * lock, reads the holder's text, visibility and colour getters, and writes them to the views.
 * Clicks on the row go through _internalCallbackOnClick to whichever holder is current at click
 * time.
 */
package com.raltetia.sectormentor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.raltetia.sectormentor.R;

public class ActivitiesItemActivityBindingImpl extends ActivitiesItemActivityBinding implements com.raltetia.sectormentor.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only icons_group_middle is found by id, and it lands in slot 8 of the bindings array.
        // Slots 0 to 7 hold the views that carry binding expressions.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.icons_group_middle, 8);
    }
    // views
    @NonNull
    private final android.widget.ImageView mboundView3;
    @NonNull
    private final android.widget.ImageView mboundView4;
    @NonNull
    private final android.widget.ImageView mboundView5;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public ActivitiesItemActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivitiesItemActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index order matters: 0 is the root itemButton, 1 activityTypeName, 2 value, 6 thingName,
        // 7 date and 8 iconsGroupMiddle. Slots 3 to 5 are the three icons stored below.
        super(bindingComponent, root, 0
            , (com.raltetia.sectormentor.widgets.texview.TextViewBold) bindings[1]
            , (com.raltetia.sectormentor.widgets.texview.TextViewRegular) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.raltetia.sectormentor.widgets.texview.TextViewRegular) bindings[6]
            , (com.raltetia.sectormentor.widgets.texview.TextViewBold) bindings[2]
            );
        // Clears the layout tag each bound view carried, once mapping no longer needs it.
        this.activityTypeName.setTag(null);
        this.date.setTag(null);
        this.itemButton.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.thingName.setTag(null);
        this.value.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.raltetia.sectormentor.generated.callback.OnClickListener(this, 1);
        // Runs after mDirtyFlags has taken its initial value and replaces it with the 0x2 bit
        // alone. The first executeBindings therefore both fills the views and attaches the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x2 on its own already passes both the 0x3 value mask
                // and the 0x2 listener mask in executeBindings.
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
        // Only the holder variable is accepted. Any other id returns false and leaves state
        // untouched.
        if (com.raltetia.sectormentor.BR.holder == variableId) {
            setHolder((com.raltetia.sectormentor.ui.activities.ActivitiesAdapter.ViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHolder(@Nullable com.raltetia.sectormentor.ui.activities.ActivitiesAdapter.ViewHolder Holder) {
        // The field is written before the dirty bit is set, so the rebind that bit triggers reads
        // the new holder.
        this.mHolder = Holder;
        synchronized(this) {
            // Sets bit 0x1 alone. This triggers the value writes in executeBindings but does not
            // re-attach the click listener.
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
            // Copying and clearing the bits under the lock means a setHolder during binding sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String holderThingName = null;
        java.lang.String holderDate = null;
        int holderPhotoIsVisibleViewVISIBLEViewGONE = 0;
        java.lang.Integer holderLocationSetColour = null;
        java.lang.String holderActivityTypeName = null;
        int holderAttachmentIsVisibleViewVISIBLEViewGONE = 0;
        // The holder is read once into a local, so every getter below works on the same object
        // even if setHolder runs meanwhile.
        com.raltetia.sectormentor.ui.activities.ActivitiesAdapter.ViewHolder holder = mHolder;
        int holderLocationSetColourAndroidXDatabindingViewDataBindingSafeUnboxHolderLocationSetColour = 0;
        java.lang.String holderValue = null;
        int holderLocationIsVisibleViewVISIBLEViewGONE = 0;
        boolean holderPhotoIsVisible = false;
        boolean holderLocationIsVisible = false;
        boolean holderAttachmentIsVisible = false;

        // With a null holder the locals keep their defaults: texts are null, false flags become
        // View.GONE, and safeUnbox turns the null colour into 0.
        if ((dirtyFlags & 0x3L) != 0) {

                if (holder != null) {
                    // read holder.photoIsVisible
                    holderPhotoIsVisible = holder.getPhotoIsVisible();
                    // read holder.locationSetColour
                    holderLocationSetColour = holder.getLocationSetColour();
                    // read holder.thingName
                    holderThingName = holder.getThingName();
                    // read holder.date
                    holderDate = holder.getDate();
                    // read holder.activityTypeName
                    holderActivityTypeName = holder.getActivityTypeName();
                    // read holder.value
                    holderValue = holder.getValue();
                    // read holder.locationIsVisible
                    holderLocationIsVisible = holder.getLocationIsVisible();
                    // read holder.attachmentIsVisible
                    holderAttachmentIsVisible = holder.getAttachmentIsVisible();
                }

                if ((dirtyFlags & 0x3L) != 0) {
                    dirtyFlags |= holderPhotoIsVisible ? 0x8L : 0x4L;
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    dirtyFlags |= holderLocationIsVisible ? 0x80L : 0x40L;
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    dirtyFlags |= holderAttachmentIsVisible ? 0x20L : 0x10L;
                }

                // read holder.photoIsVisible ? View.VISIBLE : View.GONE
                holderPhotoIsVisibleViewVISIBLEViewGONE = holderPhotoIsVisible ? View.VISIBLE : View.GONE;
                // read androidx.databinding.ViewDataBinding.safeUnbox(holder.locationSetColour)
                holderLocationSetColourAndroidXDatabindingViewDataBindingSafeUnboxHolderLocationSetColour = androidx.databinding.ViewDataBinding.safeUnbox(holderLocationSetColour);
                // read holder.locationIsVisible ? View.VISIBLE : View.GONE
                holderLocationIsVisibleViewVISIBLEViewGONE = holderLocationIsVisible ? View.VISIBLE : View.GONE;
                // read holder.attachmentIsVisible ? View.VISIBLE : View.GONE
                holderAttachmentIsVisibleViewVISIBLEViewGONE = holderAttachmentIsVisible ? View.VISIBLE : View.GONE;
        }
        // Example: after setHolder alone, dirtyFlags is 0x1. This block then rewrites the texts,
        // icon visibility and location tint, while the listener block below is skipped.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.activityTypeName, holderActivityTypeName);
            TextViewBindingAdapter.setText(this.date, holderDate);
            this.mboundView3.setVisibility(holderLocationIsVisibleViewVISIBLEViewGONE);
            // The tint goes to the icon whose visibility follows locationIsVisible, so a hidden
            // location icon still receives a colour.
            com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter.setImageTint(this.mboundView3, holderLocationSetColourAndroidXDatabindingViewDataBindingSafeUnboxHolderLocationSetColour);
            this.mboundView4.setVisibility(holderAttachmentIsVisibleViewVISIBLEViewGONE);
            this.mboundView5.setVisibility(holderPhotoIsVisibleViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.thingName, holderThingName);
            TextViewBindingAdapter.setText(this.value, holderValue);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // Attached only on full invalidation. The same callback stays in place across holder
            // changes because it reads mHolder at click time.
            this.itemButton.setOnClickListener(mCallback6);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // holder != null
        boolean holderJavaLangObjectNull = false;
        // holder
        com.raltetia.sectormentor.ui.activities.ActivitiesAdapter.ViewHolder holder = mHolder;



        // sourceId is not checked because this binding creates a single callback. A click before
        // any holder is set, or after it is set to null, does nothing.
        holderJavaLangObjectNull = (holder) != (null);
        if (holderJavaLangObjectNull) {




            holder.onItemClicked();
        }
    }

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

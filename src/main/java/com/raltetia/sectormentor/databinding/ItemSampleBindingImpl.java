/*
 * Implements the sample-row binding by mapping the seven views of item_sample, keeping a bitmask
 * of pending changes, and copying the SamplesListAdapter.ViewHolder state into those views on each
 * rebind. setHolder and invalidateAll set bits in mDirtyFlags and request a rebind.
 * executeBindings takes and clears the bits under a lock, reads each holder value once, and then
 * applies text, visibility, checked state and tint. Clicks and long clicks on the thing button
 * reach the holder through the two _internalCallback methods, which read mHolder when the event
 * fires rather than when binding.
 */
package com.raltetia.sectormentor.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter;

public class ItemSampleBindingImpl extends ItemSampleBinding implements com.raltetia.sectormentor.generated.callback.OnClickListener.Listener, com.raltetia.sectormentor.generated.callback.OnLongClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  @NonNull
  private final android.widget.LinearLayout mboundView0;
  private final android.view.View.OnClickListener mCallback4;
  private final android.view.View.OnLongClickListener mCallback5;

  public ItemSampleBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings gathers 7 views; the constructor below maps index 0 to the root LinearLayout, 1
    // to thingButton, 2 to selection, 3 to title, 4 and 5 to the recently-added checkmark and
    // counter, and 6 to locationSetSample.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ItemSampleBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (android.widget.ImageView) bindings[6]
      , (android.widget.ImageView) bindings[4]
      , (android.widget.TextView) bindings[5]
      , (androidx.appcompat.widget.AppCompatRadioButton) bindings[2]
      , (android.widget.RelativeLayout) bindings[1]
      , (android.widget.TextView) bindings[3]
      );
    this.locationSetSample.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.recentlyAddedCheckmark.setTag(null);
    this.recentlyAddedCounter.setTag(null);
    this.selection.setTag(null);
    this.thingButton.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    // Listener objects are built once per binding, each with this binding as target and with ids 1
    // and 2; executeBindings attaches them to thingButton only on a full refresh.
    mCallback4 = new com.raltetia.sectormentor.generated.callback.OnClickListener(this, 1);
    mCallback5 = new com.raltetia.sectormentor.generated.callback.OnLongClickListener(this, 2);
    // Leaves only the 0x2 full-refresh bit set, so the first pass both fills the views and
    // attaches the listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Replaces the flags rather than ORing them in, since a full refresh covers whatever single
    // changes were pending.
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
    if (com.raltetia.sectormentor.BR.holder == variableId) {
      setHolder((SamplesListAdapter.ViewHolder) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setHolder(@Nullable SamplesListAdapter.ViewHolder Holder) {
    this.mHolder = Holder;
    synchronized(this) {
      // Bit 0x1 refreshes the data views only; unlike invalidateAll, it does not reattach the
      // click listeners.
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
    // Reading and clearing in one locked step means a setHolder that lands during this pass sets a
    // new bit and schedules another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int holderSelectionIsVisibleViewVISIBLEViewGONE = 0;
    java.lang.String holderRecentlyAddedCount = null;
    java.lang.String holderThingName = null;
    int holderLocationSetColour = 0;
    com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter.ViewHolder holder = mHolder;
    int holderRecentlyAddedCheckViewVISIBLEViewGONE = 0;
    boolean holderShowRecentlyAddedCount = false;
    boolean holderSelectionIsChecked = false;
    java.lang.Integer holderLocationSetColour1 = null;
    int holderRecentlyAddedCounterAndroidVisibilityVISIBLEViewGONE = 0;
    boolean holderSelectionIsVisible = false;
    com.raltetia.sectormentor.model.realm.Thing holderThing = null;
    boolean holderShowRecentlyAddedCheck = false;

    // Either bit 0x1 (new holder) or 0x2 (full refresh) refreshes all data views; for example,
    // dirtyFlags 0x1 runs this block and the apply block below but skips the listener block
    // guarded by 0x2.
    if ((dirtyFlags & 0x3L) != 0) {



                // With a null holder each value keeps its default: no title or counter text,
                // unchecked, all three optional views GONE, and tint 0.
                if (holder != null) {
                    // read Holder.selectionIsChecked
                    holderSelectionIsChecked = holder.getSelectionIsChecked();
                    // read Holder.thing
                    holderThing = holder.getThing();
                    // read Holder.selectionIsVisible
                    holderSelectionIsVisible = holder.getSelectionIsVisible();
                    // read Holder.showRecentlyAddedCount
                    holderShowRecentlyAddedCount = holder.getShowRecentlyAddedCount();
                    // read Holder.recentlyAddedCount
                    holderRecentlyAddedCount = holder.getRecentlyAddedCount();
                    // read Holder.showRecentlyAddedCheck
                    holderShowRecentlyAddedCheck = holder.getShowRecentlyAddedCheck();
                    // read Holder.locationSetColour
                    holderLocationSetColour1 = holder.getLocationSetColour();
                }
                // These branches record in the local copy which side each visibility choice took,
                // matching the flag mapping at the end of the class.
                if ((dirtyFlags & 0x3L) != 0) {
                    if (holderSelectionIsVisible) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if (holderShowRecentlyAddedCount) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if (holderShowRecentlyAddedCheck) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                // The thing may be null even when a holder is set, and that leaves the title text
                // null.
                if (holderThing != null) {
                    // read Holder.thing.name
                    holderThingName = holderThing.getName();
                }
        // read Holder.selectionIsVisible ? View.VISIBLE : View.GONE
        holderSelectionIsVisibleViewVISIBLEViewGONE = ((holderSelectionIsVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        // read Holder.showRecentlyAddedCount ? View.VISIBLE : View.GONE
        holderRecentlyAddedCounterAndroidVisibilityVISIBLEViewGONE = ((holderShowRecentlyAddedCount) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        // read Holder.showRecentlyAddedCheck ? View.VISIBLE : View.GONE
        holderRecentlyAddedCheckViewVISIBLEViewGONE = ((holderShowRecentlyAddedCheck) ? (android.view.View.VISIBLE) : (android.view.View.GONE));



                // The colour getter returns a boxed Integer; a null value leaves the tint at 0
                // instead of failing on unboxing.
                if (holderLocationSetColour1 != null) {
                    // read Holder.locationSetColour
                    holderLocationSetColour = holderLocationSetColour1;
                }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // Applied in one pass from the values read above, so all views reflect the same reading of
      // the holder.
      com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter.setImageTint(this.locationSetSample, holderLocationSetColour);
      this.recentlyAddedCheckmark.setVisibility(holderRecentlyAddedCheckViewVISIBLEViewGONE);
      this.recentlyAddedCounter.setVisibility(holderRecentlyAddedCounterAndroidVisibilityVISIBLEViewGONE);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.recentlyAddedCounter, holderRecentlyAddedCount);
      this.selection.setVisibility(holderSelectionIsVisibleViewVISIBLEViewGONE);
      androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.selection, holderSelectionIsChecked);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, holderThingName);
    }
    // Listeners only need attaching once; they look up mHolder when fired, so a later setHolder
    // does not require setting them again.
    if ((dirtyFlags & 0x2L) != 0) {

      this.thingButton.setOnClickListener(mCallback4);
      this.thingButton.setOnLongClickListener(mCallback5);
    }
  }
  /**
   * Ignores sourceId and the clicked view; a click while no holder is set does nothing.
   */
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter.ViewHolder holder = mHolder;
    // holder != null
    boolean holderJavaLangObjectNull = false;



    holderJavaLangObjectNull = (holder) != (null);
    if (holderJavaLangObjectNull) {




        holder.onThingClicked();
    }
  }
  /**
   * Returns the holder's result from onThingLongClicked, or false when no holder is set, which
   * tells the view the long click was not consumed.
   */
  public final boolean _internalCallbackOnLongClick(int sourceId , android.view.View callbackArg_0) {
    com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter.ViewHolder holder = mHolder;
    // holder != null
    boolean holderJavaLangObjectNull = false;
    // holder.onThingLongClicked()
    boolean holderOnThingLongClicked = false;



    holderJavaLangObjectNull = (holder) != (null);
    if (holderJavaLangObjectNull) {




        holderOnThingLongClicked = holder.onThingLongClicked();
        return holderOnThingLongClicked;
    }
    return false;
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): holder
      flag 1 (0x2L): null
      flag 2 (0x4L): holder.selectionIsVisible ? View.VISIBLE : View.GONE == false
      flag 3 (0x8L): holder.selectionIsVisible ? View.VISIBLE : View.GONE == true
      flag 4 (0x10L): holder.showRecentlyAddedCheck ? View.VISIBLE : View.GONE == false
      flag 5 (0x20L): holder.showRecentlyAddedCheck ? View.VISIBLE : View.GONE == true
      flag 6 (0x40L): holder.showRecentlyAddedCount ? View.VISIBLE : View.GONE == false
      flag 7 (0x80L): holder.showRecentlyAddedCount ? View.VISIBLE : View.GONE == true
    flag mapping end*/
}

/*
 * Keeps the placeholder's visibility in step with the showPlaceholder variable by means of dirty
 * flags. Setting the variable records flag 0x1 and asks for a rebind, and invalidateAll records
 * 0x2. executeBindings later takes the flags and, if either is set, writes VISIBLE or GONE to the
 * placeholder. The constructor maps the layout's views into a four-slot array, hands the toolbar,
 * root and list to the base class, and forces one full bind, so the placeholder starts out GONE.
 * The flags are read and written only under the binding's own lock.
 */
package com.raltetia.sectormentor.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.raltetia.sectormentor.R;

/**
 * Binds showPlaceholder to the placeholder's visibility. The toolbar and the list are found by id
 * and left to the fragment.
 */
public class FragmentActivitiesBindingImpl extends FragmentActivitiesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps a view id to its slot in the array that mapBindings fills.
        sViewsWithIds = new SparseIntArray();
        // Views with an id but no bound value take the slots after the tagged ones.
        sViewsWithIds.put(R.id.activities_toolbar, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentActivitiesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot layout: 0 the coordinator layout (the root, tag layout/fragment_activities_0),
        // 1 the placeholder (tag binding_1), 2 the toolbar, 3 the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentActivitiesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 0 means no observable object is tracked, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            );
        // The tags were only needed to find the bound views while mapping.
        this.coordinatorLayout.setTag(null);
        // Slot 1 holds the placeholder, the only view this class ever writes to.
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Records this binding on the root, so DataBindingUtil.getBinding on that view returns it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning replaces the all-ones initial value with 0x2 and drops any pending
                // 0x1. Dropping it does no harm, because executeBindings tests 0x3 and redoes the
                // visibility either way.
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
        if (com.raltetia.sectormentor.BR.showPlaceholder == variableId) {
            setShowPlaceholder((boolean) variable);
        }
        else {
            // Unknown ids return false, so a caller that sets variables generically can tell that
            // this layout does not declare them.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setShowPlaceholder(boolean ShowPlaceholder) {
        this.mShowPlaceholder = ShowPlaceholder;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners registered for BR.showPlaceholder hear of the change at once. The view itself
        // changes only when the requested rebind runs.
        notifyPropertyChanged(com.raltetia.sectormentor.BR.showPlaceholder);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock, so a change made during binding causes
        // another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean showPlaceholder = mShowPlaceholder;
        int showPlaceholderViewVISIBLEViewGONE = 0;

        // The mask 0x3 covers both the variable's flag and invalidateAll's flag. For example,
        // dirtyFlags 0x1 with showPlaceholder false gives GONE, and 0x2 with true gives VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {
            if((dirtyFlags & 0x3L) != 0) {
                if(showPlaceholder) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read showPlaceholder ? View.VISIBLE : View.GONE
                showPlaceholderViewVISIBLEViewGONE = ((showPlaceholder) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // Skipped when neither flag is set, so a rebind with nothing changed leaves the view
            // untouched.
            this.mboundView1.setVisibility(showPlaceholderViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): showPlaceholder
        flag 1 (0x2L): null
        flag 2 (0x4L): showPlaceholder ? View.VISIBLE : View.GONE
        flag 3 (0x8L): showPlaceholder ? View.VISIBLE : View.GONE
    flag mapping end*/
}

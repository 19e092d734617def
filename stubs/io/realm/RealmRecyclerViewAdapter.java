// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
// (Part of Realm's android-adapters library.)
package io.realm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a managed RealmResults or RealmList. With auto-update it listens to
 * the collection while attached to a RecyclerView and turns each change set into the matching
 * notifyItemRange* calls (deletions last-first, then insertions, then changes).
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final boolean hasAutoUpdates;
    private final boolean updateOnModification;
    private final OrderedRealmCollectionChangeListener<Object> listener;
    @Nullable
    private OrderedRealmCollection<T> adapterData;

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        this(data, autoUpdate, true);
    }

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate, boolean updateOnModification) {
        if (data != null && !data.isManaged())
            throw new IllegalStateException("Only use this adapter with managed RealmCollection, for un-managed lists you can just use the BaseRecyclerViewAdapter");
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
        this.updateOnModification = updateOnModification;
        this.listener = hasAutoUpdates ? (collection, changeSet) -> {
            if (changeSet.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                notifyDataSetChanged();
                return;
            }
            OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
            for (int i = deletions.length - 1; i >= 0; i--) notifyItemRangeRemoved(deletions[i].startIndex, deletions[i].length);
            for (OrderedCollectionChangeSet.Range r : changeSet.getInsertionRanges()) notifyItemRangeInserted(r.startIndex, r.length);
            if (this.updateOnModification)
                for (OrderedCollectionChangeSet.Range r : changeSet.getChangeRanges()) notifyItemRangeChanged(r.startIndex, r.length);
        } : null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) addListener(adapterData);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) removeListener(adapterData);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? adapterData.size() : 0;
    }

    @Nullable
    public T getItem(int index) {
        if (index < 0) throw new IllegalArgumentException("Only indexes >= 0 are allowed. Input was: " + index);
        return isDataValid() && index < adapterData.size() ? adapterData.get(index) : null;
    }

    @Nullable
    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    public void updateData(@Nullable OrderedRealmCollection<T> data) {
        if (hasAutoUpdates) {
            if (isDataValid()) removeListener(adapterData);
            if (data != null) addListener(data);
        }
        this.adapterData = data;
        notifyDataSetChanged();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) ((RealmResults) data).addChangeListener((OrderedRealmCollectionChangeListener) listener);
        else if (data instanceof RealmList) ((RealmList) data).addChangeListener((OrderedRealmCollectionChangeListener) listener);
        else throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void removeListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) ((RealmResults) data).removeChangeListener((OrderedRealmCollectionChangeListener) listener);
        else if (data instanceof RealmList) ((RealmList) data).removeChangeListener((OrderedRealmCollectionChangeListener) listener);
        else throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }
}

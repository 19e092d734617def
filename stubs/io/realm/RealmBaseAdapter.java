// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
// (Part of Realm's android-adapters library.)
package io.realm;

import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

/** A ListView adapter over a managed RealmResults or RealmList; any change of the collection redraws the list. */
public abstract class RealmBaseAdapter<T extends RealmModel> extends BaseAdapter {
    @Nullable
    protected OrderedRealmCollection<T> adapterData;
    private final RealmChangeListener<Object> listener;

    public RealmBaseAdapter(@Nullable OrderedRealmCollection<T> data) {
        if (data != null && !data.isManaged())
            throw new IllegalStateException("Only use this adapter with managed list, for un-managed lists you can just use the BaseAdapter");
        this.adapterData = data;
        this.listener = results -> notifyDataSetChanged();
        if (isDataValid()) addListener(data);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) ((RealmResults) data).addChangeListener((RealmChangeListener) listener);
        else if (data instanceof RealmList) ((RealmList) data).addChangeListener((RealmChangeListener) listener);
        else throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void removeListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) ((RealmResults) data).removeChangeListener((RealmChangeListener) listener);
        else if (data instanceof RealmList) ((RealmList) data).removeChangeListener((RealmChangeListener) listener);
        else throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }

    @Override
    public int getCount() {
        return isDataValid() ? adapterData.size() : 0;
    }

    @Override
    @Nullable
    public T getItem(int position) {
        return isDataValid() ? adapterData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateData(@Nullable OrderedRealmCollection<T> data) {
        if (isDataValid()) removeListener(adapterData);
        if (data != null) addListener(data);
        this.adapterData = data;
        notifyDataSetChanged();
    }
}

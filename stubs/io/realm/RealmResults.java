// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Live results of a query: the query runs again whenever the store has changed since the last
 * run (and on every access during a write transaction), so they reflect later commits. Iterating
 * walks a snapshot, so deleting or changing rows inside the loop is safe.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final RealmQuery<E> query;
    private final RealmQuery.Pred pred;
    private final List<RealmQuery.Descriptor> descriptors;
    private List<MemoryStore.Row> cache;
    private long cacheVersion = -1;

    RealmResults(RealmQuery<E> query, RealmQuery.Pred pred, List<RealmQuery.Descriptor> descriptors) {
        this.query = query;
        this.pred = pred;
        this.descriptors = descriptors;
    }

    List<MemoryStore.Row> rows() {
        BaseRealm realm = query.realm;
        realm.checkIfValid();
        MemoryStore store = realm.store;
        if (cache == null || store.inTransaction() || cacheVersion != store.version) {
            cache = query.evaluate(pred, descriptors);
            cacheVersion = store.version;
        }
        return cache;
    }

    @Override
    public E get(int location) {
        return query.element(rows().get(location));
    }

    @Override
    public int size() {
        return rows().size();
    }

    private List<E> snapshot() {
        List<E> out = new ArrayList<>();
        for (MemoryStore.Row r : rows()) out.add(query.element(r));
        return out;
    }

    @Override
    public Iterator<E> iterator() {
        return snapshot().iterator();
    }

    @Override
    public ListIterator<E> listIterator() {
        return snapshot().listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int location) {
        return snapshot().listIterator(location);
    }

    @Override
    public boolean add(E object) {
        throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
    }

    @Override
    public E set(int location, E object) {
        throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
    }

    @Override
    public E remove(int location) {
        throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
    }

    // ---------------------------------------------------------------- OrderedRealmCollection

    @Override
    public boolean isValid() {
        return !query.realm.isClosed();
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    /**
     * Always true here, because rows() runs the query synchronously on first access; in Realm, the
     * results of an asynchronous query report false until that query has first completed.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean load() {
        return true;
    }

    @Override
    public RealmQuery<E> where() {
        query.realm.checkIfValid();
        return new RealmQuery<>(query.realm, query.clazz, query.className, this::rows);
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    @Override
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        query.realm.checkIfValid();
        List<RealmQuery.Descriptor> d = new ArrayList<>(descriptors);
        d.add(query.sorter(fieldNames, sortOrders));
        return new RealmResults<>(query, pred, d);
    }

    @Override
    public E first() {
        List<MemoryStore.Row> rows = rows();
        if (rows.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return query.element(rows.get(0));
    }

    @Override
    public E first(E defaultValue) {
        List<MemoryStore.Row> rows = rows();
        return rows.isEmpty() ? defaultValue : query.element(rows.get(0));
    }

    @Override
    public E last() {
        List<MemoryStore.Row> rows = rows();
        if (rows.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return query.element(rows.get(rows.size() - 1));
    }

    @Override
    public E last(E defaultValue) {
        List<MemoryStore.Row> rows = rows();
        return rows.isEmpty() ? defaultValue : query.element(rows.get(rows.size() - 1));
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<MemoryStore.Row> rows = new ArrayList<>(rows());
        query.realm.store.checkWrite();
        query.realm.store.deleteRows(rows);
        return !rows.isEmpty();
    }

    @Override
    public void deleteFromRealm(int location) {
        MemoryStore.Row r = rows().get(location);
        query.realm.store.deleteRows(java.util.Collections.singletonList(r));
    }

    @Override
    public boolean deleteFirstFromRealm() {
        List<MemoryStore.Row> rows = rows();
        if (rows.isEmpty()) return false;
        deleteFromRealm(0);
        return true;
    }

    @Override
    public boolean deleteLastFromRealm() {
        List<MemoryStore.Row> rows = rows();
        if (rows.isEmpty()) return false;
        deleteFromRealm(rows.size() - 1);
        return true;
    }

    // ---------------------------------------------------------------- bulk setters

    /** Sets one field of every object in the results (inside a transaction). */
    public void setValue(String fieldName, Object value) {
        List<MemoryStore.Row> rows = new ArrayList<>(rows());
        MemoryStore store = query.realm.store;
        store.checkWrite();
        MemoryStore.FieldDef d = query.table().field(fieldName);
        if (d.name.equals(query.table().pk)) throw new IllegalArgumentException("Cannot update primary key property '" + fieldName + "'.");
        if (value instanceof DynamicRealmObject) value = ((DynamicRealmObject) value).row;
        for (MemoryStore.Row r : rows) r.table.write(r, fieldName, value);
    }

    private void set(String fieldName, Object value, RealmFieldType type) {
        MemoryStore.FieldDef d = query.table().field(fieldName);
        if (d.type != type) throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + d.type + ", expected " + type + ".");
        setValue(fieldName, value);
    }

    public void setNull(String fieldName) {
        setValue(fieldName, null);
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, value, RealmFieldType.BOOLEAN);
    }

    public void setByte(String fieldName, byte value) {
        set(fieldName, value, RealmFieldType.INTEGER);
    }

    public void setShort(String fieldName, short value) {
        set(fieldName, value, RealmFieldType.INTEGER);
    }

    public void setInt(String fieldName, int value) {
        set(fieldName, value, RealmFieldType.INTEGER);
    }

    public void setLong(String fieldName, long value) {
        set(fieldName, value, RealmFieldType.INTEGER);
    }

    public void setFloat(String fieldName, float value) {
        set(fieldName, value, RealmFieldType.FLOAT);
    }

    public void setDouble(String fieldName, double value) {
        set(fieldName, value, RealmFieldType.DOUBLE);
    }

    public void setString(String fieldName, String value) {
        set(fieldName, value, RealmFieldType.STRING);
    }

    public void setDate(String fieldName, Date value) {
        set(fieldName, value, RealmFieldType.DATE);
    }

    // ---------------------------------------------------------------- listeners

    private void addListener(Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        BaseRealm realm = query.realm;
        // Unlike Realm, which throws IllegalStateException when a change listener is added on a
        // thread without a Looper, this stub makes no thread check and registers the listener on
        // any thread.
        realm.checkIfValid();
        realm.store.addListener(new MemoryStore.Listener(realm, this, listener, null, rows(), realm.store.version));
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    /**
     * Unlike Realm, which throws IllegalArgumentException when either removeChangeListener
     * overload gets a null listener, this stub passes null on to the store unchecked.
     */
    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.realm.store.removeListener(this, listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        query.realm.store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        query.realm.store.removeListener(this, MemoryStore.ALL);
    }
}

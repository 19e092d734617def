// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A list field. Unmanaged it is a plain list. Managed (the list of a stored row) writes need a
 * transaction, and objects added to it are copied into the store (upserted when they have a
 * primary key). The dynamic API sees a managed list whose objects are DynamicRealmObjects.
 */
public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final List<Object> backing;
    final MemoryStore store;
    final MemoryStore.Row owner;
    final String field;
    private final Class<?> elementType;
    private final boolean dynamic;
    private final boolean objects;

    public RealmList() {
        this(null, null, null, null, false, false, new ArrayList<>());
    }

    @SafeVarargs
    public RealmList(E... objects) {
        this();
        if (objects == null) throw new IllegalArgumentException("The objects argument cannot be null");
        Collections.addAll(this, objects);
    }

    RealmList(MemoryStore store, MemoryStore.Row owner, String field, Class<?> elementType, boolean dynamic, boolean objects, List<Object> backing) {
        this.store = store;
        this.owner = owner;
        this.field = field;
        this.elementType = elementType;
        this.dynamic = dynamic;
        this.objects = objects;
        this.backing = backing;
    }

    @SuppressWarnings("unchecked")
    private E out(Object v) {
        if (!dynamic) return (E) v;
        if (objects) return (E) ((MemoryStore.Row) v).dyn();
        return (E) MemoryStore.toJava(v, elementType);
    }

    private Object in(Object e) {
        if (store == null) return e;
        checkWrite();
        if (!objects) {
            if (e instanceof RealmModel) throw new IllegalArgumentException("This list holds values, not objects: " + e);
            return dynamic ? MemoryStore.norm(e) : MemoryStore.copyValue(e);
        }
        if (e == null) throw new IllegalArgumentException("RealmList does not accept null values.");
        if (dynamic) {
            MemoryStore.Row r = MemoryStore.rowOf(e);
            if (r == null || r.deleted || r.table.store != store)
                throw new IllegalArgumentException("Cannot add an object that is not managed by this Realm to a dynamic list.");
            MemoryStore.FieldDef d = owner.table.fields.get(field);
            if (d != null && !r.table.name.equals(d.linkTable))
                throw new IllegalArgumentException("The object has a different type from list's class: " + r.table.name);
            return r;
        }
        return store.copyIn(e, MemoryStore.Model.of(e.getClass()).pk != null, new IdentityHashMap<>()).obj;
    }

    private void checkWrite() {
        if (owner != null && owner.deleted) throw new IllegalStateException("This list belongs to a deleted object.");
        store.checkWrite();
    }

    /** The rows of a list of objects. */
    List<MemoryStore.Row> rows() {
        List<MemoryStore.Row> out = new ArrayList<>();
        for (Object o : backing) {
            MemoryStore.Row r = o instanceof MemoryStore.Row ? (MemoryStore.Row) o : MemoryStore.rowOf(o);
            if (r != null && !r.deleted) out.add(r);
        }
        return out;
    }

    @Override
    public E get(int location) {
        return out(backing.get(location));
    }

    @Override
    public int size() {
        return backing.size();
    }

    @Override
    public void add(int location, E element) {
        backing.add(location, in(element));
        modCount++;
    }

    @Override
    public E set(int location, E element) {
        return out(backing.set(location, in(element)));
    }

    @Override
    public E remove(int location) {
        if (store != null) checkWrite();
        modCount++;
        return out(backing.remove(location));
    }

    @Override
    public void clear() {
        if (store != null) checkWrite();
        modCount++;
        backing.clear();
    }

    public void move(int oldPos, int newPos) {
        if (store != null) checkWrite();
        Object o = backing.remove(oldPos);
        backing.add(newPos, o);
        modCount++;
    }

    // ---------------------------------------------------------------- OrderedRealmCollection

    @Override
    public boolean isManaged() {
        return store != null;
    }

    @Override
    public boolean isValid() {
        return store == null || (!store.dead && (owner == null || !owner.deleted));
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean load() {
        return true;
    }

    private void checkManaged() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        if (!objects) throw new UnsupportedOperationException("This feature is available only when the element type is implementing RealmModel.");
    }

    private BaseRealm realm() {
        BaseRealm r = dynamic ? store.dynamicInstances.get(Thread.currentThread()) : store.typedInstances.get(Thread.currentThread());
        if (r == null || r.isClosed()) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return r;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        checkManaged();
        BaseRealm realm = realm();
        if (dynamic) {
            MemoryStore.FieldDef d = owner.table.fields.get(field);
            return (RealmQuery<E>) new RealmQuery<DynamicRealmObject>(realm, null, d.linkTable, this::rows);
        }
        return new RealmQuery<>(realm, (Class<E>) elementType, null, this::rows);
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return where().sort(fieldName).findAll();
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    @Override
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return where().sort(fieldNames, sortOrders).findAll();
    }

    @Override
    public E first() {
        if (backing.isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(0);
    }

    @Override
    public E first(E defaultValue) {
        return backing.isEmpty() ? defaultValue : get(0);
    }

    @Override
    public E last() {
        if (backing.isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(backing.size() - 1);
    }

    @Override
    public E last(E defaultValue) {
        return backing.isEmpty() ? defaultValue : get(backing.size() - 1);
    }

    /** Deletes the list's objects from the store (which also empties the list). */
    @Override
    public boolean deleteAllFromRealm() {
        checkManaged();
        checkWrite();
        List<MemoryStore.Row> rows = rows();
        store.deleteRows(rows);
        backing.clear();
        modCount++;
        return !rows.isEmpty();
    }

    @Override
    public void deleteFromRealm(int location) {
        checkManaged();
        checkWrite();
        Object o = backing.get(location);
        store.deleteRows(Collections.singletonList(o instanceof MemoryStore.Row ? (MemoryStore.Row) o : MemoryStore.rowOf(o)));
        modCount++;
    }

    /**
     * Here and in deleteLastFromRealm, an empty unmanaged list returns false, where Realm throws
     * UnsupportedOperationException. A non-empty unmanaged list still throws, through the managed
     * check in deleteFromRealm.
     */
    @Override
    public boolean deleteFirstFromRealm() {
        if (backing.isEmpty()) return false;
        deleteFromRealm(0);
        return true;
    }

    @Override
    public boolean deleteLastFromRealm() {
        if (backing.isEmpty()) return false;
        deleteFromRealm(backing.size() - 1);
        return true;
    }

    // ---------------------------------------------------------------- listeners

    private void addListener(Object listener) {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        BaseRealm realm = realm();
        realm.checkIfValid();
        store.addListener(new MemoryStore.Listener(realm, this, listener, null, rows(), store.version));
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        addListener(listener);
    }

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        addListener(listener);
    }

    /**
     * Here and in the overload below, a null listener is passed on without the
     * IllegalArgumentException that Realm raises. On an unmanaged list the call does nothing.
     */
    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        if (store != null) store.removeListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) {
        if (store != null) store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        if (store != null) store.removeListener(this, MemoryStore.ALL);
    }

    @Override
    public String toString() {
        return (store == null ? "RealmList" : "RealmList<managed>") + Arrays.toString(backing.toArray());
    }
}

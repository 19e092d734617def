// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import java.util.Collections;

/**
 * Base class of model classes. It holds no state (so Gson and the models see only their own
 * fields): a managed object is the stored instance itself, found in the store by identity.
 */
public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public final boolean isValid() {
        return isValid(this);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    /**
     * This and the static isLoaded always return true and never check the Realm. For a managed
     * object, Realm's isLoaded throws once its Realm is closed and is false for an async query's
     * object until it loads.
     */
    public final boolean isLoaded() {
        return true;
    }

    public final boolean load() {
        return true;
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        addListener(this, listener);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        addListener(this, listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        removeListener(this, listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        removeListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        removeListener(this, MemoryStore.ALL);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        MemoryStore.Row row = MemoryStore.rowOf(object);
        if (row == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if (row.deleted) throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        row.table.store.deleteRows(Collections.singletonList(row));
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        MemoryStore.Row row = MemoryStore.rowOf(object);
        return row == null ? object != null : !row.deleted && !row.table.store.dead;
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return MemoryStore.rowOf(object) != null;
    }

    public static <E extends RealmModel> boolean isLoaded(E object) {
        return true;
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmObjectChangeListener<E> listener) {
        addListener(object, listener);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        addListener(object, listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmObjectChangeListener<E> listener) {
        removeListener(object, listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmChangeListener<E> listener) {
        removeListener(object, listener);
    }

    public static <E extends RealmModel> void removeAllChangeListeners(E object) {
        removeListener(object, MemoryStore.ALL);
    }

    private static void addListener(Object object, Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        MemoryStore.Row row = MemoryStore.rowOf(object);
        if (row == null) throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        MemoryStore store = row.table.store;
        BaseRealm owner = object instanceof DynamicRealmObject ? store.dynamicInstances.get(Thread.currentThread()) : store.typedInstances.get(Thread.currentThread());
        if (owner == null || owner.isClosed()) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        owner.checkIfValid();
        store.addListener(new MemoryStore.Listener(owner, object, listener, row, null, store.version));
    }

    /**
     * Unlike Realm's, this does not check that the object's Realm is still open, so removing a
     * listener after the Realm is closed does not throw here.
     */
    private static void removeListener(Object object, Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        MemoryStore.Row row = MemoryStore.rowOf(object);
        if (row == null) throw new IllegalArgumentException("Cannot remove listener from this unmanaged RealmObject (created outside of Realm)");
        row.table.store.removeListener(object, listener);
    }
}

// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import java.io.Closeable;

/** What Realm and DynamicRealm share: the store, the thread, reference counting and transactions. */
public abstract class BaseRealm implements Closeable {
    final MemoryStore store;
    final RealmConfiguration configuration;
    final Thread thread = Thread.currentThread();
    int refCount = 1;
    private boolean closed;

    BaseRealm(MemoryStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    void checkIfValid() {
        if (closed || store.dead) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        if (thread != Thread.currentThread())
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
    }

    void checkIfInTransaction() {
        if (!isInTransaction()) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    void checkWritesAllowed() {
        if (!configuration.isAllowWritesOnUiThread() && MemoryStore.isMainThread())
            throw new io.realm.exceptions.RealmException("Running transactions on the UI thread has been disabled. It can be enabled by setting 'RealmConfiguration.Builder.allowWritesOnUiThread(true)'.");
    }

    public void beginTransaction() {
        checkIfValid();
        store.begin(this);
    }

    public void commitTransaction() {
        checkIfValid();
        store.commit(this);
    }

    public void cancelTransaction() {
        checkIfValid();
        store.cancel(this);
    }

    public boolean isInTransaction() {
        return !closed && store.txOwner == this;
    }

    public boolean isClosed() {
        return closed || store.dead;
    }

    /** Closes one reference; the instance closes (and drops its listeners) when the last one goes. */
    @Override
    public void close() {
        if (closed) return;
        if (thread != Thread.currentThread())
            throw new IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.");
        if (--refCount > 0) return;
        if (isInTransaction()) store.cancel(this);
        closed = true;
        store.removeListenersOf(this);
        synchronized (MemoryStore.class) {
            if (this instanceof Realm) store.typedInstances.remove(thread, this);
            else store.dynamicInstances.remove(thread, this);
        }
    }

    public String getPath() {
        return configuration.getPath();
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public long getVersion() {
        return store.schemaVersion;
    }

    public void refresh() {
        // This only checks state and throws inside a transaction; real Realm also moves the
        // instance to the newest data version.
        checkIfValid();
        if (isInTransaction()) throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
    }

    public boolean isAutoRefresh() {
        // This is always true here; real Realm reports auto-refresh only on a Looper thread where
        // it is enabled.
        return true;
    }

    public boolean isEmpty() {
        checkIfValid();
        for (MemoryStore.Table t : store.tables.values()) for (MemoryStore.Row r : t.rows) if (!r.deleted) return false;
        return true;
    }

    public void deleteAll() {
        checkIfValid();
        checkIfInTransaction();
        store.deleteAll();
    }
}

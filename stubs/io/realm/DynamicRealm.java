// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.ArrayList;

/** The string-based API over the same store: classes and fields by name, rows as DynamicRealmObject. */
public class DynamicRealm extends BaseRealm {
    private final RealmSchema schema = new RealmSchema(this);

    DynamicRealm(MemoryStore store, RealmConfiguration configuration) {
        super(store, configuration);
    }

    public interface Transaction {
        void execute(DynamicRealm realm);
    }

    /** Opens the store of the configuration; a store that does not exist yet is created at the configuration's schema version. */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        synchronized (MemoryStore.class) {
            MemoryStore store = MemoryStore.get(configuration.getPath());
            DynamicRealm cached = store.dynamicInstances.get(Thread.currentThread());
            if (cached != null && !cached.isClosed()) {
                cached.refCount++;
                return cached;
            }
            if (store.schemaVersion < 0) store.schemaVersion = configuration.getSchemaVersion();
            DynamicRealm realm = new DynamicRealm(store, configuration);
            store.dynamicInstances.put(Thread.currentThread(), realm);
            return realm;
        }
    }

    public RealmSchema getSchema() {
        checkIfValid();
        return schema;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        checkIfValid();
        return new RealmQuery<>(this, null, className, null);
    }

    MemoryStore.Table table(String className) {
        MemoryStore.Table t = store.dynamic(className);
        if (t == null) throw new IllegalArgumentException("Class does not exist in the Realm and cannot be queried: " + className);
        return t;
    }

    public DynamicRealmObject createObject(String className) {
        checkIfValid();
        checkIfInTransaction();
        MemoryStore.Table t = table(className);
        if (t.pk != null) throw new RealmException("'" + className + "' has a primary key, use 'createObject(String, Object)' instead.");
        return t.newRow(null).dyn();
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        checkIfValid();
        checkIfInTransaction();
        MemoryStore.Table t = table(className);
        if (t.pk == null) throw new RealmException("'" + className + "' has no primary key defined");
        Object key = MemoryStore.coerce(primaryKeyValue, t.fields.get(t.pk));
        if (t.pkIndex.containsKey(key)) throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
        MemoryStore.Row row = t.newRow(null);
        row.values.put(t.pk, key);
        t.index(row);
        return row.dyn();
    }

    public void delete(String className) {
        checkIfValid();
        checkIfInTransaction();
        store.deleteRows(new ArrayList<>(table(className).rows));
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        checkWritesAllowed();
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            if (e instanceof Error) throw (Error) e;
            // Only a checked throwable that escapes execute reaches this line, and it comes back
            // wrapped in RealmException; real Realm rethrows whatever execute threw unchanged
            // after cancelling.
            throw new RealmException("Error during transaction.", e);
        }
    }
}

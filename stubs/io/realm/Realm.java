// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The typed API. One instance per store and thread, reference counted like Realm's cache: every
 * getInstance returns it again and every close gives one reference back.
 */
public class Realm extends BaseRealm {
    public static final String DEFAULT_REALM_NAME = RealmConfiguration.DEFAULT_REALM_NAME;

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    Realm(MemoryStore store, RealmConfiguration configuration) {
        super(store, configuration);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MemoryStore.onInit(app);
        if (applicationContext != app) {
            applicationContext = app;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized void removeDefaultConfiguration() {
        defaultConfiguration = null;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration c = getDefaultConfiguration();
        if (c == null) {
            if (applicationContext == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            throw new IllegalStateException("Set default configuration by using `RealmConfiguration.setDefaultConfiguration(RealmConfiguration)`.");
        }
        return getInstance(c);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        synchronized (MemoryStore.class) {
            MemoryStore store = MemoryStore.get(configuration.getPath());
            Realm cached = store.typedInstances.get(Thread.currentThread());
            if (cached != null && !cached.isClosed()) {
                cached.refCount++;
                return cached;
            }
            prepare(store, configuration);
            Realm realm = new Realm(store, configuration);
            store.typedInstances.put(Thread.currentThread(), realm);
            return realm;
        }
    }

    /** Creates the store at the configuration's version, or migrates an older one with the configuration's migration. */
    private static void prepare(MemoryStore store, RealmConfiguration c) {
        long want = c.getSchemaVersion();
        if (store.schemaVersion < 0) {
            store.schemaVersion = want;
            return;
        }
        long old = store.schemaVersion;
        if (old > want)
            throw new IllegalArgumentException(String.format(java.util.Locale.US, "Provided schema version %d is less than last set version %d.", want, old));
        if (old == want) return;
        if (c.shouldDeleteRealmIfMigrationNeeded()) {
            store.wipe();
            store.schemaVersion = want;
            return;
        }
        if (c.getMigration() == null)
            throw new RealmMigrationNeededException(c.getPath(), "Realm on disk need to migrate from v" + old + " to v" + want);
        DynamicRealm dynamic = new DynamicRealm(store, c);
        try {
            dynamic.beginTransaction();
            c.getMigration().migrate(dynamic, old, want);
            store.schemaVersion = want;
            dynamic.commitTransaction();
        } catch (RuntimeException | Error e) {
            if (dynamic.isInTransaction()) dynamic.cancelTransaction();
            store.schemaVersion = old;
            throw e;
        } finally {
            dynamic.close();
        }
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        return MemoryStore.delete(configuration.getPath());
    }

    // ---------------------------------------------------------------- queries

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz, null, null);
    }

    // ---------------------------------------------------------------- writes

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
            throw new RealmException("Error during transaction.", e);
        }
    }

    private void checkWrite(Object object) {
        checkIfValid();
        checkIfInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
    }

    private static void checkHasPrimaryKey(Class<?> clazz) {
        if (MemoryStore.Model.of(clazz).pk == null)
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.toString());
    }

    public void insert(RealmModel object) {
        checkWrite(object);
        store.copyIn(object, false, new IdentityHashMap<>());
    }

    public void insert(Collection<? extends RealmModel> objects) {
        checkWrite(objects);
        IdentityHashMap<Object, MemoryStore.Row> cache = new IdentityHashMap<>();
        for (RealmModel o : objects) store.copyIn(o, false, cache);
    }

    public void insertOrUpdate(RealmModel object) {
        checkWrite(object);
        store.copyIn(object, MemoryStore.Model.of(object.getClass()).pk != null, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkWrite(objects);
        IdentityHashMap<Object, MemoryStore.Row> cache = new IdentityHashMap<>();
        for (RealmModel o : objects) store.copyIn(o, MemoryStore.Model.of(o.getClass()).pk != null, cache);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite(object);
        return (E) store.copyIn(object, false, new IdentityHashMap<>()).obj;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkWrite(objects);
        List<E> out = new ArrayList<>();
        IdentityHashMap<Object, MemoryStore.Row> cache = new IdentityHashMap<>();
        for (E o : objects) {
            if (o == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            @SuppressWarnings("unchecked") E e = (E) store.copyIn(o, false, cache).obj;
            out.add(e);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite(object);
        checkHasPrimaryKey(object.getClass());
        return (E) store.copyIn(object, true, new IdentityHashMap<>()).obj;
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkWrite(objects);
        List<E> out = new ArrayList<>();
        IdentityHashMap<Object, MemoryStore.Row> cache = new IdentityHashMap<>();
        for (E o : objects) {
            if (o == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            checkHasPrimaryKey(o.getClass());
            @SuppressWarnings("unchecked") E e = (E) store.copyIn(o, true, cache).obj;
            out.add(e);
        }
        return out;
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return copyFromRealm(realmObject, Integer.MAX_VALUE);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject, int maxDepth) {
        checkIfValid();
        if (maxDepth < 0) throw new IllegalArgumentException("maxDepth must be > 0. It was: " + maxDepth);
        MemoryStore.Row row = MemoryStore.rowOf(realmObject);
        // A DynamicRealmObject is refused here with the same message as an unmanaged or deleted
        // object, while Realm reports it with its own message saying that DynamicRealmObject
        // cannot be copied from Realm.
        if (row == null || row.deleted || realmObject instanceof DynamicRealmObject)
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        store.typed(realmObject.getClass());
        return (E) MemoryStore.copyOut(realmObject, maxDepth, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> out = new ArrayList<>();
        if (realmObjects == null) return out;
        IdentityHashMap<Object, Object> cache = new IdentityHashMap<>();
        for (E o : realmObjects) {
            // Unlike Realm, which applies its single-object checks to every element and so also
            // rejects a DynamicRealmObject, this loop checks only that the row exists and is not
            // deleted.
            MemoryStore.Row row = MemoryStore.rowOf(o);
            if (row == null || row.deleted) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            store.typed(o.getClass());
            @SuppressWarnings("unchecked") E e = (E) MemoryStore.copyOut(o, Integer.MAX_VALUE, cache);
            out.add(e);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        checkIfInTransaction();
        MemoryStore.Table t = store.typed(clazz);
        if (t.pk != null) throw new RealmException("'" + t.name + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        return (E) newObject(t);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        checkIfInTransaction();
        MemoryStore.Table t = store.typed(clazz);
        if (t.pk == null) throw new RealmException("'" + t.name + "' has no primary key defined");
        Object key = MemoryStore.norm(primaryKeyValue);
        if (t.pkIndex.containsKey(key))
            throw new io.realm.exceptions.RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
        Object o = newObject(t);
        MemoryStore.Row row = MemoryStore.rowOf(o);
        t.model.pk.set(o, MemoryStore.toJava(key, t.model.pk.type));
        t.index(row);
        return (E) o;
    }

    private Object newObject(MemoryStore.Table t) {
        MemoryStore.Row row = t.newRow(t.model.newInstance());
        for (MemoryStore.FInfo f : t.model.fields.values())
            if (f.isList) f.set(row.obj, new RealmList<>(store, row, f.name, f.elem, false, f.isModelList, new ArrayList<>()));
        return row.obj;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkIfValid();
        checkIfInTransaction();
        store.deleteRows(new ArrayList<>(store.typed(clazz).rows));
    }
}

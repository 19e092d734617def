// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One database file (one path): its schema version, tables of rows, the write transaction and the
 * change listeners. A table is either typed (each row IS a model instance, whose fields hold the
 * data) or dynamic (each row holds a map field name -> value, links as Row, lists as ArrayList). A
 * table switches mode when the other API touches it; the instance of a row is kept, so the same
 * row stays the same object. Every row keeps a copy of its committed values ("canonical" form:
 * integers as Long, links as Row, lists as ArrayList) to find changed fields at commit, to undo a
 * cancelled transaction and to notice writes made outside a transaction.
 */
final class MemoryStore {
    private static final Map<String, MemoryStore> STORES = new HashMap<>();
    /** Managed model instance -> its row (identity). */
    private static final Map<Object, Row> MANAGED = Collections.synchronizedMap(new IdentityHashMap<>());
    private static Object appContext;

    final String path;
    long schemaVersion = -1;
    /** Bumped by every commit, cancel and schema change; results re-run their query when it moves. */
    volatile long version;
    final LinkedHashMap<String, Table> tables = new LinkedHashMap<>();
    final Map<Thread, Realm> typedInstances = new ConcurrentHashMap<>();
    final Map<Thread, DynamicRealm> dynamicInstances = new ConcurrentHashMap<>();
    final List<Listener> listeners = new ArrayList<>();
    boolean dead;

    /**
     * The write transaction holds the write lock; queries take the read lock, so a query on
     * another thread (OkHttp's, reading the User) waits for a running transaction to end.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    volatile BaseRealm txOwner;
    private LinkedHashMap<String, Table> txTables;
    private final List<Row> txCreated = new ArrayList<>();

    private MemoryStore(String path) {
        this.path = path;
    }

    // ---------------------------------------------------------------- registry

    /** A new Application (a new Robolectric test) starts from empty stores. */
    static synchronized void onInit(Object applicationContext) {
        if (appContext != null && appContext != applicationContext) {
            for (MemoryStore s : STORES.values()) s.kill();
            STORES.clear();
            MANAGED.clear();
        }
        appContext = applicationContext;
    }

    static synchronized MemoryStore get(String path) {
        MemoryStore s = STORES.get(path);
        if (s == null) {
            s = new MemoryStore(path);
            STORES.put(path, s);
        }
        return s;
    }

    static synchronized boolean delete(String path) {
        MemoryStore s = STORES.get(path);
        if (s == null) return false;
        for (Realm r : s.typedInstances.values()) if (!r.isClosed()) throw openError(path);
        for (DynamicRealm r : s.dynamicInstances.values()) if (!r.isClosed()) throw openError(path);
        s.kill();
        STORES.remove(path);
        return true;
    }

    private static IllegalStateException openError(String path) {
        return new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + path);
    }

    private void kill() {
        dead = true;
        for (Table t : tables.values()) for (Row r : t.rows) r.deleted = true;
        listeners.clear();
    }

    void wipe() {
        for (Table t : tables.values()) for (Row r : t.rows) r.deleted = true;
        tables.clear();
        version++;
    }

    static Row rowOf(Object o) {
        if (o instanceof DynamicRealmObject) return ((DynamicRealmObject) o).row;
        return o == null ? null : MANAGED.get(o);
    }

    static boolean isMainThread() {
        try {
            Looper main = Looper.getMainLooper();
            return main != null && main.getThread() == Thread.currentThread();
        } catch (Throwable t) {
            return false;
        }
    }

    // ---------------------------------------------------------------- tables

    /** The typed table of a model class, created or switched to typed mode as needed. */
    synchronized Table typed(Class<?> cls) {
        Model m = Model.of(cls);
        Table t = tables.get(m.name);
        if (t == null) {
            t = new Table(this, m.name);
            for (FInfo f : m.fields.values()) t.fields.put(f.name, f.def());
            t.pk = m.pk == null ? null : m.pk.name;
            t.model = m;
            t.typed = true;
            tables.put(t.name, t);
        } else if (!t.typed || t.model != m) {
            t.materialise(m);
        }
        return t;
    }

    /** A table in dynamic mode, or null when the class does not exist. */
    synchronized Table dynamic(String name) {
        Table t = tables.get(name);
        if (t != null && t.typed) t.dematerialise();
        return t;
    }

    // ---------------------------------------------------------------- transactions

    boolean inTransaction() {
        return txOwner != null;
    }

    void checkWrite() {
        if (txOwner == null || !lock.isWriteLockedByCurrentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    void begin(BaseRealm owner) {
        if (lock.isWriteLockedByCurrentThread())
            throw new IllegalStateException("The Realm is already in a write-transaction in " + path);
        // A thread that holds the read lock of a ReentrantReadWriteLock cannot take its write lock
        // without waiting forever, so a transaction begun during a query is refused here; Realm
        // has no such rule, since its reads take no lock.
        if (lock.getReadHoldCount() > 0) throw new IllegalStateException("A write transaction cannot begin inside a query.");
        lock.writeLock().lock();
        try {
            synchronized (this) {
                checkNoOutsideWrites();
            }
        } catch (RuntimeException e) {
            lock.writeLock().unlock();
            throw e;
        }
        synchronized (this) {
            txOwner = owner;
            txTables = new LinkedHashMap<>(tables);
            for (Table t : tables.values()) t.save();
            txCreated.clear();
        }
    }

    /** Managed objects may only change inside a transaction; a change found here was made outside one. */
    private void checkNoOutsideWrites() {
        for (Table t : tables.values()) {
            if (!t.typed) continue;
            for (Row r : t.rows) {
                if (r.deleted || r.committed == null) continue;
                String f = t.firstChangedField(r);
                if (f != null) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction: "
                        + t.name + "." + f + " of a managed object was changed while no transaction was open.");
            }
        }
    }

    void commit(BaseRealm owner) {
        if (txOwner != owner) throw new IllegalStateException("Changes cannot be committed while not in a write transaction.");
        synchronized (this) {
            applyCommit();
        }
        endTx();
        deliver();
    }

    /** Copies in what setters left unmanaged, stamps changed rows and fields, drops deleted rows. */
    private void applyCommit() {
        long v = version + 1;
        for (Table t : new ArrayList<>(tables.values())) if (t.typed) for (Row r : new ArrayList<>(t.rows)) if (!r.deleted) t.normalise(r);
        for (Table t : tables.values()) {
            for (Row r : t.rows) {
                if (r.deleted) continue;
                if (r.committed == null) {
                    r.committed = t.canonical(r);
                    r.modVersion = v;
                } else {
                    List<String> changed = t.changedFields(r);
                    if (!changed.isEmpty()) {
                        r.committed = t.canonical(r);
                        r.modVersion = v;
                        for (String f : changed) r.fieldVersions.put(f, v);
                    }
                }
            }
            t.rows.removeIf(r -> r.deleted);
        }
        version = v;
    }

    void cancel(BaseRealm owner) {
        if (txOwner != owner) throw new IllegalStateException("Transaction cannot be cancelled while not in a write transaction.");
        synchronized (this) {
            rollback();
        }
        endTx();
    }

    /** Puts back the schema, the rows and their committed values as they were when the transaction began. */
    private void rollback() {
        tables.clear();
        tables.putAll(txTables);
        for (Row r : txCreated) r.deleted = true;
        for (Table t : tables.values()) {
            t.restore();
            for (Row r : t.rows) {
                r.deleted = false;
                t.writeCanonical(r, r.committed);
            }
            t.reindex();
        }
        version++;
    }

    private void endTx() {
        synchronized (this) {
            txOwner = null;
            txTables = null;
            txCreated.clear();
            for (Table t : tables.values()) t.saved = null;
        }
        lock.writeLock().unlock();
    }

    /**
     * Realm's reads never wait for a writer; this stub makes a query block while a write
     * transaction runs on another thread.
     */
    void readLock() {
        lock.readLock().lock();
    }

    void readUnlock() {
        lock.readLock().unlock();
    }

    // ---------------------------------------------------------------- writes

    /**
     * Copies an unmanaged object (and its links and lists, recursively) into the store and returns
     * its row. A managed object of this store is returned as it is. With update, an existing row of
     * the same primary key takes the values (the row keeps its instance); without, it is an error.
     */
    Row copyIn(Object src, boolean update, IdentityHashMap<Object, Row> cache) {
        if (src == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        Row managed = rowOf(src);
        if (managed != null && managed.table.store == this) {
            if (managed.deleted) throw new IllegalArgumentException("Only valid managed objects can be copied into Realm: the object was deleted.");
            if (!(src instanceof DynamicRealmObject)) typed(src.getClass());
            return managed;
        }
        if (src instanceof DynamicRealmObject) throw new IllegalArgumentException("A DynamicRealmObject of another Realm cannot be copied.");
        Row done = cache.get(src);
        if (done != null) return done;
        Table t = typed(src.getClass());
        Model m = t.model;
        Row row = null;
        if (m.pk != null) {
            Object key = norm(m.pk.get(src));
            Row existing = t.pkIndex.get(key);
            if (existing != null) {
                if (!update) throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
                row = existing;
            }
        }
        boolean created = row == null;
        if (created) row = t.newRow(m.newInstance());
        cache.put(src, row);
        for (FInfo f : m.fields.values()) {
            Object v = f.get(src);
            if (f.isLink) {
                f.set(row.obj, v == null ? null : copyIn(v, update && Model.of(v.getClass()).pk != null, cache).obj);
            } else if (f.isList) {
                List<Object> backing = new ArrayList<>();
                if (v != null) for (Object e : (List<?>) v) {
                    if (f.isModelList) {
                        if (e == null) throw new IllegalArgumentException("RealmList does not accept null values");
                        backing.add(copyIn(e, update && Model.of(e.getClass()).pk != null, cache).obj);
                    } else backing.add(copyValue(e));
                }
                f.set(row.obj, new RealmList<>(this, row, f.name, f.elem, false, f.isModelList, backing));
            } else {
                if (v == null && f.required && !f.primitive)
                    throw new IllegalArgumentException("Trying to set non-nullable field '" + f.name + "' to null.");
                f.set(row.obj, copyValue(v));
            }
        }
        if (created) t.index(row);
        return row;
    }

    static Object copyValue(Object v) {
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v instanceof byte[]) return ((byte[]) v).clone();
        return v;
    }

    /** A detached deep copy of a managed typed object. */
    static Object copyOut(Object src, int depth, IdentityHashMap<Object, Object> cache) {
        if (src == null) return null;
        Object done = cache.get(src);
        if (done != null) return done;
        Model m = Model.of(src.getClass());
        Object copy = m.newInstance();
        cache.put(src, copy);
        for (FInfo f : m.fields.values()) {
            Object v = f.get(src);
            if (f.isLink) {
                f.set(copy, depth <= 0 ? null : copyOut(v, depth - 1, cache));
            } else if (f.isList) {
                RealmList<Object> list = new RealmList<>();
                if (v != null && (depth > 0 || !f.isModelList))
                    for (Object e : (List<?>) v) list.add(f.isModelList ? copyOut(e, depth - 1, cache) : copyValue(e));
                f.set(copy, list);
            } else {
                f.set(copy, copyValue(v));
            }
        }
        return copy;
    }

    /** Deletes rows and removes every link and list entry that points at them. */
    void deleteRows(Collection<Row> rows) {
        checkWrite();
        Set<Row> dead = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<String> deadTables = new java.util.HashSet<>();
        for (Row r : rows) {
            if (r.deleted) continue;
            r.deleted = true;
            dead.add(r);
            deadTables.add(r.table.name);
            r.table.unindex(r);
        }
        if (dead.isEmpty()) return;
        for (Table t : tables.values()) {
            for (FieldDef d : t.fields.values()) {
                if ((d.type != RealmFieldType.OBJECT && d.type != RealmFieldType.LIST) || !deadTables.contains(d.linkTable)) continue;
                for (Row r : t.rows) {
                    if (r.deleted) continue;
                    if (t.typed) {
                        FInfo f = t.model.fields.get(d.name);
                        Object v = f.get(r.obj);
                        if (f.isLink && v != null && dead.contains(rowOf(v))) f.set(r.obj, null);
                        if (f.isList && v instanceof RealmList) ((RealmList<?>) v).backing.removeIf(e -> dead.contains(rowOf(e)));
                        else if (f.isList && v instanceof List) ((List<?>) v).removeIf(e -> dead.contains(rowOf(e)));
                    } else {
                        Object v = r.values.get(d.name);
                        if (v instanceof Row && dead.contains(v)) r.values.put(d.name, null);
                        if (v instanceof List) ((List<?>) v).removeIf(dead::contains);
                    }
                }
            }
        }
    }

    void deleteAll() {
        List<Row> all = new ArrayList<>();
        for (Table t : tables.values()) for (Row r : t.rows) if (!r.deleted) all.add(r);
        deleteRows(all);
    }

    // ---------------------------------------------------------------- listeners

    /** A registered change listener: on a collection (RealmResults / RealmList) or on an object. */
    static final class Listener {
        final Thread thread = Thread.currentThread();
        final Looper looper;
        final BaseRealm owner;
        final Object target;
        final Object callback;
        final Row row;
        List<Row> rows;
        long version;
        boolean removed;
        boolean deletedReported;

        Listener(BaseRealm owner, Object target, Object callback, Row row, List<Row> rows, long version) {
            Looper l;
            try {
                l = Looper.myLooper();
            } catch (Throwable t) {
                l = null;
            }
            this.looper = l;
            this.owner = owner;
            this.target = target;
            this.callback = callback;
            this.row = row;
            this.rows = rows == null ? null : new ArrayList<>(rows);
            this.version = version;
        }
    }

    void addListener(Listener l) {
        if (l.callback == null) throw new IllegalArgumentException("Listener should not be null");
        listeners.add(l);
    }

    void removeListener(Object target, Object callback) {
        if (callback == null) throw new IllegalArgumentException("Listener should not be null");
        for (Listener l : new ArrayList<>(listeners)) {
            if (l.target == target && (callback == ALL || l.callback.equals(callback))) {
                l.removed = true;
                listeners.remove(l);
            }
        }
    }

    static final Object ALL = new Object();

    void removeListenersOf(BaseRealm owner) {
        for (Listener l : new ArrayList<>(listeners)) {
            if (l.owner == owner) {
                l.removed = true;
                listeners.remove(l);
            }
        }
    }

    /** Runs the listeners of this thread now (as Realm does for a local commit); posts the others to their looper. */
    void deliver() {
        for (Listener l : new ArrayList<>(listeners)) {
            if (l.removed) continue;
            if (l.thread == Thread.currentThread()) check(l);
            else if (l.looper != null) new Handler(l.looper).post(() -> {
                if (!l.removed) check(l);
            });
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void check(Listener l) {
        if (l.owner != null && l.owner.isClosed()) {
            l.removed = true;
            listeners.remove(l);
            return;
        }
        if (l.row != null) {
            if (l.row.deleted) {
                if (l.deletedReported) return;
                l.deletedReported = true;
                fireObject(l, new ObjectChanges(true, new String[0]));
                return;
            }
            List<String> changed = new ArrayList<>();
            for (Map.Entry<String, Long> e : l.row.fieldVersions.entrySet()) if (e.getValue() > l.version) changed.add(e.getKey());
            l.version = version;
            if (!changed.isEmpty()) fireObject(l, new ObjectChanges(false, changed.toArray(new String[0])));
            return;
        }
        List<Row> now = l.target instanceof RealmResults ? ((RealmResults<?>) l.target).rows() : ((RealmList<?>) l.target).rows();
        CollectionChanges c = CollectionChanges.diff(l.rows, now, l.version);
        l.rows = new ArrayList<>(now);
        l.version = version;
        if (c.isEmpty()) return;
        if (l.callback instanceof OrderedRealmCollectionChangeListener)
            ((OrderedRealmCollectionChangeListener) l.callback).onChange(l.target, c);
        else ((RealmChangeListener) l.callback).onChange(l.target);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void fireObject(Listener l, ObjectChanges c) {
        if (l.callback instanceof RealmObjectChangeListener)
            ((RealmObjectChangeListener) l.callback).onChange((RealmModel) l.target, c);
        else ((RealmChangeListener) l.callback).onChange(l.target);
    }

    static final class ObjectChanges implements ObjectChangeSet {
        private final boolean deleted;
        private final String[] fields;

        ObjectChanges(boolean deleted, String[] fields) {
            this.deleted = deleted;
            this.fields = fields;
        }

        @Override
        public boolean isDeleted() {
            return deleted;
        }

        @Override
        public String[] getChangedFields() {
            return fields.clone();
        }

        @Override
        public boolean isFieldChanged(String fieldName) {
            return Arrays.asList(fields).contains(fieldName);
        }
    }

    /** Realm's fine-grained collection changes, found by comparing the old and new row lists. */
    static final class CollectionChanges implements OrderedCollectionChangeSet {
        final int[] deletions, insertions, changes;

        CollectionChanges(int[] d, int[] i, int[] c) {
            deletions = d;
            insertions = i;
            changes = c;
        }

        boolean isEmpty() {
            return deletions.length == 0 && insertions.length == 0 && changes.length == 0;
        }

        static CollectionChanges diff(List<Row> old, List<Row> now, long sinceVersion) {
            Map<Row, Integer> oldIndex = new IdentityHashMap<>();
            for (int i = 0; i < old.size(); i++) oldIndex.put(old.get(i), i);
            List<Integer> ins = new ArrayList<>();
            int[] commonNew = new int[now.size()], commonOld = new int[now.size()];
            int n = 0;
            boolean[] kept = new boolean[old.size()];
            for (int j = 0; j < now.size(); j++) {
                Integer i = oldIndex.get(now.get(j));
                if (i == null) ins.add(j);
                else {
                    commonNew[n] = j;
                    commonOld[n++] = i;
                }
            }
            // Rows found in both lists keep their place when they form the longest increasing run of
            // old positions; the others moved, which Realm reports as a deletion plus an insertion.
            boolean[] inLis = lis(commonOld, n);
            List<Integer> chg = new ArrayList<>();
            for (int k = 0; k < n; k++) {
                if (inLis[k]) {
                    kept[commonOld[k]] = true;
                    if (now.get(commonNew[k]).modVersion > sinceVersion) chg.add(commonNew[k]);
                } else ins.add(commonNew[k]);
            }
            List<Integer> del = new ArrayList<>();
            for (int i = 0; i < old.size(); i++) if (!kept[i]) del.add(i);
            Collections.sort(ins);
            return new CollectionChanges(toArray(del), toArray(ins), toArray(chg));
        }

        private static boolean[] lis(int[] a, int n) {
            int[] tails = new int[n], prev = new int[n];
            int len = 0;
            for (int k = 0; k < n; k++) {
                int lo = 0, hi = len;
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    if (a[tails[mid]] < a[k]) lo = mid + 1;
                    else hi = mid;
                }
                prev[k] = lo > 0 ? tails[lo - 1] : -1;
                tails[lo] = k;
                if (lo == len) len++;
            }
            boolean[] in = new boolean[n];
            for (int k = len > 0 ? tails[len - 1] : -1; k >= 0; k = prev[k]) in[k] = true;
            return in;
        }

        private static int[] toArray(List<Integer> l) {
            int[] a = new int[l.size()];
            for (int i = 0; i < a.length; i++) a[i] = l.get(i);
            return a;
        }

        private static Range[] ranges(int[] idx) {
            List<Range> out = new ArrayList<>();
            for (int i = 0; i < idx.length; ) {
                int j = i;
                while (j + 1 < idx.length && idx[j + 1] == idx[j] + 1) j++;
                out.add(new Range(idx[i], j - i + 1));
                i = j + 1;
            }
            return out.toArray(new Range[0]);
        }

        @Override
        public int[] getDeletions() {
            return deletions.clone();
        }

        @Override
        public int[] getInsertions() {
            return insertions.clone();
        }

        @Override
        public int[] getChanges() {
            return changes.clone();
        }

        @Override
        public Range[] getDeletionRanges() {
            return ranges(deletions);
        }

        @Override
        public Range[] getInsertionRanges() {
            return ranges(insertions);
        }

        @Override
        public Range[] getChangeRanges() {
            return ranges(changes);
        }

        /**
         * Always UPDATE: a collection listener here is called only after a commit changed its
         * collection, never with the INITIAL state that Realm reports on a listener's first call.
         */
        @Override
        public State getState() {
            return State.UPDATE;
        }

        @Override
        public Throwable getError() {
            return null;
        }
    }

    // ---------------------------------------------------------------- values

    /** Canonical scalar: every integer type as Long, Date and byte[] copied. */
    static Object norm(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        return copyValue(v);
    }

    static boolean integral(Object v) {
        return v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte;
    }

    static boolean canonEq(Object a, Object b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a instanceof Number && b instanceof Number) {
            if (integral(a) && integral(b)) return ((Number) a).longValue() == ((Number) b).longValue();
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
        }
        if (a instanceof byte[] && b instanceof byte[]) return Arrays.equals((byte[]) a, (byte[]) b);
        if (a instanceof Row || b instanceof Row) return false;
        if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a, y = (List<?>) b;
            if (x.size() != y.size()) return false;
            for (int i = 0; i < x.size(); i++) if (!canonEq(x.get(i), y.get(i))) return false;
            return true;
        }
        return a.equals(b);
    }

    static Object deepCopy(Object v) {
        if (v instanceof List) return new ArrayList<>((List<?>) v);
        return copyValue(v);
    }

    /** Converts a canonical scalar to the Java type of a model field or list element. */
    static Object toJava(Object v, Class<?> t) {
        if (t == null) return v;
        if (v == null) {
            if (!t.isPrimitive()) return null;
            if (t == boolean.class) return false;
            if (t == float.class) return 0f;
            if (t == double.class) return 0d;
            if (t == long.class) return 0L;
            if (t == short.class) return (short) 0;
            if (t == byte.class) return (byte) 0;
            return 0;
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == short.class || t == Short.class) return n.shortValue();
            if (t == byte.class || t == Byte.class) return n.byteValue();
            if (t == float.class || t == Float.class) return n.floatValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
        }
        return copyValue(v);
    }

    /** Checks and converts a value written through the dynamic API or a bulk setter to the field's canonical form. */
    static Object coerce(Object v, FieldDef d) {
        if (d.type.isList()) {
            if (v == null) return new ArrayList<>();
            List<Object> out = new ArrayList<>();
            FieldDef e = new FieldDef(d.name, d.type.elementType(), false, false, d.linkTable);
            for (Object o : (Iterable<?>) v) out.add(d.type == RealmFieldType.LIST ? coerce(o, new FieldDef(d.name, RealmFieldType.OBJECT, false, false, d.linkTable)) : coerce(o, e));
            return out;
        }
        if (v == null) {
            if (d.required) throw new IllegalArgumentException("Trying to set non-nullable field '" + d.name + "' to null.");
            return null;
        }
        try {
            switch (d.type) {
                case INTEGER:
                    if (integral(v)) return ((Number) v).longValue();
                    if (v instanceof String) return Long.parseLong((String) v);
                    break;
                case FLOAT:
                    if (v instanceof Number) return ((Number) v).floatValue();
                    if (v instanceof String) return Float.parseFloat((String) v);
                    break;
                case DOUBLE:
                    if (v instanceof Number) return ((Number) v).doubleValue();
                    if (v instanceof String) return Double.parseDouble((String) v);
                    break;
                case BOOLEAN:
                    if (v instanceof Boolean) return v;
                    if (v instanceof String) return Boolean.parseBoolean((String) v);
                    break;
                case STRING:
                    if (v instanceof String) return v;
                    break;
                case DATE:
                    if (v instanceof Date) return copyValue(v);
                    break;
                case BINARY:
                    if (v instanceof byte[]) return copyValue(v);
                    break;
                case OBJECT: {
                    Row r = v instanceof Row ? (Row) v : rowOf(v);
                    if (r != null && !r.deleted && r.table.name.equals(d.linkTable)) return r;
                    throw new IllegalArgumentException("Field '" + d.name + "' needs a managed object of class '" + d.linkTable + "'.");
                }
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Field '" + d.name + "': cannot convert '" + v + "' to " + d.type + ".", e);
        }
        throw new IllegalArgumentException("Field '" + d.name + "': type mismatch. Was " + d.type + ", not " + v.getClass().getSimpleName() + ".");
    }

    static Object defaultValue(FieldDef d) {
        if (d.type.isList()) return new ArrayList<>();
        if (!d.required) return null;
        switch (d.type) {
            case INTEGER: return 0L;
            case BOOLEAN: return false;
            case STRING: return "";
            case FLOAT: return 0f;
            case DOUBLE: return 0d;
            case DATE: return new Date(0);
            case BINARY: return new byte[0];
            default: return null;
        }
    }

    // ---------------------------------------------------------------- schema and rows

    /** One field of a table's schema (immutable; changed by replacing it). */
    static final class FieldDef {
        final String name;
        final RealmFieldType type;
        final boolean required;
        final boolean indexed;
        final String linkTable;

        FieldDef(String name, RealmFieldType type, boolean required, boolean indexed, String linkTable) {
            this.name = name;
            this.type = type;
            this.required = required;
            this.indexed = indexed;
            this.linkTable = linkTable;
        }

        FieldDef with(String newName, boolean newRequired, boolean newIndexed) {
            return new FieldDef(newName, type, newRequired, newIndexed, linkTable);
        }
    }

    static final class Row {
        final Table table;
        /** The model instance (typed mode; kept while dynamic so it comes back as the same object). */
        Object obj;
        /** The values (dynamic mode only). */
        Map<String, Object> values;
        boolean deleted;
        Map<String, Object> committed;
        long modVersion;
        final Map<String, Long> fieldVersions = new HashMap<>();
        private DynamicRealmObject dyn;

        Row(Table table) {
            this.table = table;
        }

        DynamicRealmObject dyn() {
            if (dyn == null) dyn = new DynamicRealmObject(this);
            return dyn;
        }

        /** The model instance, the table switched to typed mode first if needed. */
        Object instance(Class<?> cls) {
            if (!table.typed) table.store.typed(cls);
            return obj;
        }
    }

    static final class Table {
        final MemoryStore store;
        String name;
        LinkedHashMap<String, FieldDef> fields = new LinkedHashMap<>();
        String pk;
        boolean typed;
        Model model;
        ArrayList<Row> rows = new ArrayList<>();
        final HashMap<Object, Row> pkIndex = new HashMap<>();
        private Object[] saved;

        Table(MemoryStore store, String name) {
            this.store = store;
            this.name = name;
        }

        Row newRow(Object instance) {
            Row r = new Row(this);
            if (typed) {
                r.obj = instance;
                MANAGED.put(instance, r);
            } else {
                r.values = new LinkedHashMap<>();
                for (FieldDef d : fields.values()) r.values.put(d.name, defaultValue(d));
            }
            rows.add(r);
            store.txCreated.add(r);
            return r;
        }

        FieldDef field(String name) {
            FieldDef d = fields.get(name);
            if (d == null) throw new IllegalArgumentException("Field '" + name + "' does not exist on '" + this.name + "'.");
            return d;
        }

        /** A field's value: the Java value in typed mode, the canonical one in dynamic mode. */
        Object read(Row r, String field) {
            if (r.values != null) return r.values.get(field);
            FInfo f = model.fields.get(field);
            if (f == null) throw new IllegalArgumentException("Field '" + field + "' does not exist on '" + name + "'.");
            return f.get(r.obj);
        }

        /** Writes a canonical (or Java) value into one field of a row, in either mode. */
        void write(Row r, String field, Object value) {
            FieldDef d = field(field);
            Object v = coerce(value, d);
            if (d.name.equals(pk)) {
                Object old = norm(read(r, field));
                if (!canonEq(old, v)) {
                    Row other = pkIndex.get(v);
                    if (other != null && other != r) throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + v + " .");
                    pkIndex.remove(old);
                    pkIndex.put(v, r);
                }
            }
            if (r.values != null) r.values.put(d.name, v);
            else writeJava(r, model.fields.get(d.name), v);
        }

        private void writeJava(Row r, FInfo f, Object canon) {
            if (f.isLink) f.set(r.obj, canon == null ? null : ((Row) canon).instance(f.elem));
            else if (f.isList) {
                List<Object> backing = new ArrayList<>();
                for (Object e : (List<?>) canon) backing.add(f.isModelList ? ((Row) e).instance(f.elem) : toJava(e, f.elem));
                f.set(r.obj, new RealmList<>(store, r, f.name, f.elem, false, f.isModelList, backing));
            } else f.set(r.obj, toJava(canon, f.type));
        }

        void writeCanonical(Row r, Map<String, Object> canon) {
            if (canon == null) return;
            if (r.values != null) {
                r.values = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : canon.entrySet()) r.values.put(e.getKey(), deepCopy(e.getValue()));
            } else {
                for (FInfo f : model.fields.values()) writeJava(r, f, f.isList && canon.get(f.name) == null ? new ArrayList<>() : canon.get(f.name));
            }
        }

        Map<String, Object> canonical(Row r) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (r.values != null) {
                for (Map.Entry<String, Object> e : r.values.entrySet()) m.put(e.getKey(), deepCopy(e.getValue()));
                return m;
            }
            for (FInfo f : model.fields.values()) m.put(f.name, canonOf(f, f.get(r.obj)));
            return m;
        }

        private static Object canonOf(FInfo f, Object v) {
            if (v == null) return null;
            if (f.isLink) {
                Row row = rowOf(v);
                return row != null ? row : v;
            }
            if (f.isList) {
                List<Object> out = new ArrayList<>();
                for (Object e : (List<?>) v) {
                    Row row = f.isModelList ? rowOf(e) : null;
                    out.add(row != null ? row : f.isModelList ? e : norm(e));
                }
                return out;
            }
            return norm(v);
        }

        private static boolean sameAsCommitted(FInfo f, Object cur, Object old) {
            if (cur == null || old == null) return cur == old;
            if (f.isLink) return rowOf(cur) == old;
            if (f.isList) {
                List<?> c = (List<?>) cur, o = (List<?>) old;
                if (c.size() != o.size()) return false;
                for (int i = 0; i < c.size(); i++) {
                    if (f.isModelList ? rowOf(c.get(i)) != o.get(i) : !canonEq(c.get(i), o.get(i))) return false;
                }
                return true;
            }
            return canonEq(cur, old);
        }

        String firstChangedField(Row r) {
            for (FInfo f : model.fields.values()) if (!sameAsCommitted(f, f.get(r.obj), r.committed.get(f.name))) return f.name;
            return null;
        }

        List<String> changedFields(Row r) {
            List<String> out = new ArrayList<>();
            if (r.values != null) {
                for (Map.Entry<String, Object> e : r.values.entrySet())
                    if (!r.committed.containsKey(e.getKey()) || !canonEq(e.getValue(), r.committed.get(e.getKey()))) out.add(e.getKey());
                for (String k : r.committed.keySet()) if (!r.values.containsKey(k)) out.add(k);
                return out;
            }
            for (FInfo f : model.fields.values()) if (!sameAsCommitted(f, f.get(r.obj), r.committed.get(f.name))) out.add(f.name);
            return out;
        }

        /**
         * What a managed proxy's setter does at once, done at commit: links and lists set to
         * unmanaged objects are copied in (upserted by primary key) and lists become managed.
         */
        void normalise(Row r) {
            for (FInfo f : model.fields.values()) {
                if (!f.isLink && !f.isList) continue;
                Object v = f.get(r.obj);
                if (f.isLink) {
                    if (v == null) continue;
                    Row lr = rowOf(v);
                    if (lr == null || lr.table.store != store) f.set(r.obj, store.copyIn(v, Model.of(v.getClass()).pk != null, new IdentityHashMap<>()).obj);
                    else if (lr.deleted) f.set(r.obj, null);
                    continue;
                }
                if (v instanceof RealmList && ((RealmList<?>) v).owner == r && f.name.equals(((RealmList<?>) v).field)) continue;
                List<Object> backing = new ArrayList<>();
                if (v != null) for (Object e : (List<?>) v) {
                    if (!f.isModelList) backing.add(copyValue(e));
                    else {
                        Row er = rowOf(e);
                        if (er != null && er.table.store == store) {
                            if (!er.deleted) backing.add(e);
                        } else backing.add(store.copyIn(e, Model.of(e.getClass()).pk != null, new IdentityHashMap<>()).obj);
                    }
                }
                f.set(r.obj, new RealmList<>(store, r, f.name, f.elem, false, f.isModelList, backing));
            }
        }

        void index(Row r) {
            if (pk == null) return;
            Object key = norm(read(r, pk));
            Row other = pkIndex.get(key);
            if (other != null && other != r && !other.deleted) throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
            pkIndex.put(key, r);
        }

        void unindex(Row r) {
            if (pk == null) return;
            Object key = norm(read(r, pk));
            if (pkIndex.get(key) == r) pkIndex.remove(key);
        }

        void reindex() {
            pkIndex.clear();
            if (pk != null) for (Row r : rows) if (!r.deleted) pkIndex.put(norm(read(r, pk)), r);
        }

        void save() {
            saved = new Object[]{name, new LinkedHashMap<>(fields), pk, new ArrayList<>(rows)};
        }

        @SuppressWarnings("unchecked")
        void restore() {
            if (saved == null) return;
            name = (String) saved[0];
            fields = (LinkedHashMap<String, FieldDef>) saved[1];
            pk = (String) saved[2];
            rows = (ArrayList<Row>) saved[3];
            saved = null;
        }

        /** Typed -> dynamic: each row's values move from its instance into a map (the instance is kept). */
        void dematerialise() {
            for (Row r : rows) {
                if (!r.deleted && store.inTransaction()) normalise(r);
                r.values = r.deleted ? new LinkedHashMap<>() : canonical(r);
            }
            typed = false;
        }

        /** Dynamic -> typed: the schema must match the model class; each row gets (or keeps) its instance. */
        void materialise(Model m) {
            List<String> errors = new ArrayList<>();
            for (FInfo f : m.fields.values()) {
                FieldDef d = fields.get(f.name);
                FieldDef want = f.def();
                if (d == null) errors.add("Property '" + name + "." + f.name + "' has been added.");
                else if (d.type != want.type || (want.linkTable != null && !want.linkTable.equals(d.linkTable)))
                    errors.add("Property '" + name + "." + f.name + "' has been changed from '" + d.type + (d.linkTable != null ? "<" + d.linkTable + ">" : "") + "' to '" + want.type + (want.linkTable != null ? "<" + want.linkTable + ">" : "") + "'.");
                else if (!d.type.isList() && d.type != RealmFieldType.OBJECT && d.required != want.required)
                    errors.add("Property '" + name + "." + f.name + "' has been made " + (want.required ? "required" : "optional") + ".");
            }
            for (String k : fields.keySet()) if (!m.fields.containsKey(k)) errors.add("Property '" + name + "." + k + "' has been removed.");
            String wantPk = m.pk == null ? null : m.pk.name;
            if (pk == null ? wantPk != null : !pk.equals(wantPk))
                errors.add("Primary Key for class '" + name + "' has " + (wantPk == null ? "been removed." : pk == null ? "been added." : "changed from '" + pk + "' to '" + wantPk + "'."));
            // The mismatch shows up only when the typed API first touches this table; Realm
            // compares the schema when the Realm is opened and throws there.
            if (!errors.isEmpty())
                throw new RealmMigrationNeededException(store.path, "Migration is required due to the following errors:\n- " + String.join("\n- ", errors));
            if (typed) dematerialise();
            model = m;
            fields = new LinkedHashMap<>();
            for (FInfo f : m.fields.values()) fields.put(f.name, f.def());
            for (Row r : rows) {
                if (r.obj == null || r.obj.getClass() != m.cls) {
                    if (r.obj != null) MANAGED.remove(r.obj);
                    r.obj = m.newInstance();
                }
                MANAGED.put(r.obj, r);
            }
            typed = true;
            for (Row r : rows) {
                Map<String, Object> vals = r.values;
                r.values = null;
                if (!r.deleted) writeCanonical(r, vals);
            }
        }
    }

    // ---------------------------------------------------------------- model reflection

    static final class FInfo {
        final Field field;
        final String name;
        final RealmFieldType rtype;
        final Class<?> type;
        final Class<?> elem;
        final boolean required, pk, indexed, primitive, isLink, isList, isModelList;

        FInfo(Field field) {
            this.field = field;
            field.setAccessible(true);
            name = field.getName();
            type = field.getType();
            primitive = type.isPrimitive();
            pk = field.isAnnotationPresent(PrimaryKey.class);
            indexed = pk || field.isAnnotationPresent(Index.class);
            isLink = RealmModel.class.isAssignableFrom(type);
            isList = RealmList.class.isAssignableFrom(type);
            if (isList) {
                Type g = field.getGenericType();
                Type arg = g instanceof ParameterizedType ? ((ParameterizedType) g).getActualTypeArguments()[0] : Object.class;
                elem = arg instanceof Class ? (Class<?>) arg : Object.class;
                isModelList = RealmModel.class.isAssignableFrom(elem);
                rtype = isModelList ? RealmFieldType.LIST : valueType(elem, name).listOf();
            } else {
                elem = isLink ? type : null;
                isModelList = false;
                rtype = isLink ? RealmFieldType.OBJECT : valueType(type, name);
            }
            // A list of values is never required here, so null elements are accepted even where
            // Realm's @Required on a RealmList forbids them.
            required = !isList && !isLink && (primitive || field.isAnnotationPresent(Required.class));
        }

        FieldDef def() {
            return new FieldDef(name, rtype, required, indexed, isLink || isModelList ? Model.tableName(elem) : null);
        }

        Object get(Object o) {
            try {
                return field.get(o);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object o, Object v) {
            try {
                field.set(o, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static RealmFieldType valueType(Class<?> t, String field) {
        if (t == String.class) return RealmFieldType.STRING;
        if (t == boolean.class || t == Boolean.class) return RealmFieldType.BOOLEAN;
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class || t == Short.class
                || t == byte.class || t == Byte.class) return RealmFieldType.INTEGER;
        if (t == float.class || t == Float.class) return RealmFieldType.FLOAT;
        if (t == double.class || t == Double.class) return RealmFieldType.DOUBLE;
        if (t == Date.class) return RealmFieldType.DATE;
        if (t == byte[].class) return RealmFieldType.BINARY;
        throw new IllegalArgumentException("Field '" + field + "' has a type this Realm stand-in does not support: " + t.getName());
    }

    static final class Model {
        private static final Map<Class<?>, Model> CACHE = new ConcurrentHashMap<>();
        final Class<?> cls;
        final String name;
        final LinkedHashMap<String, FInfo> fields = new LinkedHashMap<>();
        final FInfo pk;
        private final Constructor<?> ctor;

        static Model of(Class<?> cls) {
            Model m = CACHE.get(cls);
            if (m == null) {
                m = new Model(cls);
                CACHE.put(cls, m);
            }
            return m;
        }

        static String tableName(Class<?> cls) {
            // Always the simple class name: a name given through @RealmClass is ignored here,
            // unlike Realm.
            return cls.getSimpleName();
        }

        private Model(Class<?> cls) {
            if (!RealmModel.class.isAssignableFrom(cls) || cls == DynamicRealmObject.class)
                throw new IllegalArgumentException(cls.getName() + " is not part of the schema for this Realm.");
            this.cls = cls;
            this.name = tableName(cls);
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = cls; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
            FInfo key = null;
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    // @LinkingObjects fields are skipped and stay unfilled here, while Realm fills
                    // them with the objects that link to this one.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class) || f.isAnnotationPresent(LinkingObjects.class)) continue;
                    FInfo fi = new FInfo(f);
                    fields.put(fi.name, fi);
                    if (fi.pk) key = fi;
                }
            }
            pk = key;
            try {
                // Any no-argument constructor is used, even a private one, made reachable with
                // setAccessible; Realm requires a public one.
                ctor = cls.getDeclaredConstructor();
                ctor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Class " + cls.getName() + " must declare a public constructor with no arguments.", e);
            }
        }

        Object newInstance() {
            try {
                return ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create an instance of " + cls.getName(), e);
            }
        }
    }
}

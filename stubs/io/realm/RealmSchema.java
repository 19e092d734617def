// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The classes of a store, seen and changed through a DynamicRealm (changes need a write transaction). */
public class RealmSchema {
    private final DynamicRealm realm;

    RealmSchema(DynamicRealm realm) {
        this.realm = realm;
    }

    void checkWrite() {
        realm.checkIfValid();
        if (!realm.isInTransaction()) throw new IllegalStateException("Cannot modify the Realm schema outside a write transaction.");
        realm.store.version++;
    }

    public RealmObjectSchema get(String className) {
        realm.checkIfValid();
        MemoryStore.Table t = realm.store.dynamic(className);
        return t == null ? null : new RealmObjectSchema(realm, t);
    }

    public Set<RealmObjectSchema> getAll() {
        realm.checkIfValid();
        Set<RealmObjectSchema> out = new LinkedHashSet<>();
        for (String name : new ArrayList<>(realm.store.tables.keySet())) out.add(get(name));
        return out;
    }

    public boolean contains(String className) {
        realm.checkIfValid();
        return realm.store.tables.containsKey(className);
    }

    public RealmObjectSchema create(String className) {
        // Unlike real Realm, which rejects class names longer than its limit, this stub only
        // checks for null, empty or duplicate names.
        if (className == null || className.isEmpty()) throw new IllegalArgumentException("Null or empty class names are not allowed");
        checkWrite();
        if (realm.store.tables.containsKey(className)) throw new IllegalArgumentException("Class already exists: " + className);
        MemoryStore.Table t = new MemoryStore.Table(realm.store, className);
        realm.store.tables.put(className, t);
        return new RealmObjectSchema(realm, t);
    }

    public RealmObjectSchema createWithPrimaryKeyField(String className, String primaryKeyFieldName, Class<?> fieldType, FieldAttribute... attributes) {
        FieldAttribute[] attrs = java.util.Arrays.copyOf(attributes, attributes.length + 1);
        attrs[attributes.length] = FieldAttribute.PRIMARY_KEY;
        return create(className).addField(primaryKeyFieldName, fieldType, attrs);
    }

    /** Removes a class and its objects; no other class may link to it. */
    public void remove(String className) {
        checkWrite();
        MemoryStore.Table t = realm.store.tables.get(className);
        if (t == null) throw new IllegalArgumentException("Cannot remove class because it is not in this Realm: " + className);
        List<String> links = new ArrayList<>();
        for (MemoryStore.Table o : realm.store.tables.values())
            for (MemoryStore.FieldDef d : o.fields.values())
                if (o != t && className.equals(d.linkTable)) links.add(o.name + "." + d.name);
        if (!links.isEmpty()) throw new IllegalStateException("Cannot remove class '" + className + "': it is referenced by " + links);
        for (MemoryStore.Row r : t.rows) r.deleted = true;
        realm.store.tables.remove(className);
    }

    public RealmSchema rename(String oldClassName, String newClassName) {
        RealmObjectSchema s = get(oldClassName);
        if (s == null) throw new IllegalArgumentException(oldClassName + " cannot be renamed because it doesn't exist.");
        s.setClassName(newClassName);
        return this;
    }
}

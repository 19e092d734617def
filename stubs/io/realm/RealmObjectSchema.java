// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One class of the schema: its fields, primary key, indexes; changes apply to every stored row. */
public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final DynamicRealm realm;
    private final MemoryStore.Table table;

    RealmObjectSchema(DynamicRealm realm, MemoryStore.Table table) {
        this.realm = realm;
        this.table = table;
    }

    private MemoryStore.Table read() {
        realm.checkIfValid();
        if (realm.store.dynamic(table.name) != table) throw new IllegalStateException("The class '" + table.name + "' has been removed from the schema.");
        return table;
    }

    private MemoryStore.Table write() {
        MemoryStore.Table t = read();
        realm.getSchema().checkWrite();
        return t;
    }

    private MemoryStore.FieldDef field(String fieldName) {
        MemoryStore.FieldDef d = read().fields.get(fieldName);
        if (d == null) throw new IllegalArgumentException("Field name doesn't exist on object '" + table.name + "': " + fieldName);
        return d;
    }

    private void addNew(MemoryStore.FieldDef d) {
        MemoryStore.Table t = write();
        if (d.name == null || d.name.isEmpty()) throw new IllegalArgumentException("Field name can not be null or empty");
        // Unlike real Realm, which also rejects field names longer than 63 characters, this stub
        // accepts a field name of any length.
        if (d.name.contains(".")) throw new IllegalArgumentException("Field name can not contain '.'");
        if (t.fields.containsKey(d.name)) throw new IllegalArgumentException("Field already exists in '" + t.name + "': " + d.name);
        t.fields.put(d.name, d);
        for (MemoryStore.Row r : t.rows) r.values.put(d.name, MemoryStore.defaultValue(d));
    }

    private static void checkLinkTarget(RealmObjectSchema target) {
        if (target == null) throw new IllegalArgumentException("A non-null RealmObjectSchema is required.");
    }

    public String getClassName() {
        return read().name;
    }

    public RealmObjectSchema setClassName(String className) {
        MemoryStore.Table t = write();
        // Real Realm also rejects class names above its length limit; this stub accepts any
        // non-empty name that is not already taken.
        if (className == null || className.isEmpty()) throw new IllegalArgumentException("Class name cannot be empty");
        if (realm.store.tables.containsKey(className)) throw new IllegalArgumentException("Class already exists: " + className);
        String old = t.name;
        LinkedHashMap<String, MemoryStore.Table> copy = new LinkedHashMap<>();
        for (Map.Entry<String, MemoryStore.Table> e : realm.store.tables.entrySet()) copy.put(e.getKey().equals(old) ? className : e.getKey(), e.getValue());
        realm.store.tables.clear();
        realm.store.tables.putAll(copy);
        t.name = className;
        for (MemoryStore.Table o : realm.store.tables.values())
            for (MemoryStore.FieldDef d : new ArrayList<>(o.fields.values()))
                if (old.equals(d.linkTable)) o.fields.put(d.name, new MemoryStore.FieldDef(d.name, d.type, d.required, d.indexed, className));
        return this;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fieldType == null) throw new IllegalArgumentException("Non-null 'fieldType' required.");
        List<FieldAttribute> attrs = attributes == null ? new ArrayList<>() : Arrays.asList(attributes);
        RealmFieldType type;
        try {
            type = MemoryStore.valueType(fieldType, fieldName);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(String.format("Realm doesn't support this field type: %s(%s)", fieldName, fieldType));
        }
        boolean pk = attrs.contains(FieldAttribute.PRIMARY_KEY);
        if (pk && read().pk != null) throw new IllegalStateException("Field '" + table.pk + "' has been already defined as primary key.");
        boolean required = fieldType.isPrimitive() || attrs.contains(FieldAttribute.REQUIRED);
        addNew(new MemoryStore.FieldDef(fieldName, type, required, pk || attrs.contains(FieldAttribute.INDEXED), null));
        if (pk) addPrimaryKey(fieldName);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        checkLinkTarget(objectSchema);
        addNew(new MemoryStore.FieldDef(fieldName, RealmFieldType.OBJECT, false, false, objectSchema.getClassName()));
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        checkLinkTarget(objectSchema);
        addNew(new MemoryStore.FieldDef(fieldName, RealmFieldType.LIST, false, false, objectSchema.getClassName()));
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        if (primitiveType == null) throw new IllegalArgumentException("Non-null 'primitiveType' required.");
        RealmFieldType type;
        try {
            type = MemoryStore.valueType(primitiveType, fieldName).listOf();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(String.format("Realm doesn't support primitive lists of this type: %s", primitiveType));
        }
        addNew(new MemoryStore.FieldDef(fieldName, type, primitiveType.isPrimitive(), false, null));
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        field(fieldName);
        MemoryStore.Table t = write();
        if (fieldName.equals(t.pk)) {
            t.pk = null;
            t.pkIndex.clear();
        }
        t.fields.remove(fieldName);
        for (MemoryStore.Row r : t.rows) r.values.remove(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        MemoryStore.FieldDef d = field(currentFieldName);
        MemoryStore.Table t = write();
        if (newFieldName == null || newFieldName.isEmpty()) throw new IllegalArgumentException("Field name can not be null or empty");
        if (t.fields.containsKey(newFieldName)) throw new IllegalArgumentException("Field already exists in '" + t.name + "': " + newFieldName);
        LinkedHashMap<String, MemoryStore.FieldDef> fields = new LinkedHashMap<>();
        for (MemoryStore.FieldDef f : t.fields.values()) fields.put(f == d ? newFieldName : f.name, f == d ? d.with(newFieldName, d.required, d.indexed) : f);
        t.fields = fields;
        for (MemoryStore.Row r : t.rows) r.values.put(newFieldName, r.values.remove(currentFieldName));
        if (currentFieldName.equals(t.pk)) t.pk = newFieldName;
        return this;
    }

    public boolean hasField(String fieldName) {
        return read().fields.containsKey(fieldName);
    }

    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(read().fields.keySet());
    }

    public RealmFieldType getFieldType(String fieldName) {
        return field(fieldName).type;
    }

    public RealmObjectSchema addIndex(String fieldName) {
        MemoryStore.FieldDef d = field(fieldName);
        if (d.indexed) throw new IllegalStateException(fieldName + " already has an index.");
        write().fields.put(fieldName, d.with(fieldName, d.required, true));
        return this;
    }

    public boolean hasIndex(String fieldName) {
        return field(fieldName).indexed;
    }

    public RealmObjectSchema removeIndex(String fieldName) {
        MemoryStore.FieldDef d = field(fieldName);
        if (!d.indexed) throw new IllegalStateException("Field is not indexed: " + fieldName);
        write().fields.put(fieldName, d.with(fieldName, d.required, false));
        return this;
    }

    /** Makes a field (integer or string, with unique values) the primary key. */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        MemoryStore.FieldDef d = field(fieldName);
        MemoryStore.Table t = write();
        if (t.pk != null) throw new IllegalStateException("A primary key is already defined");
        if (d.type != RealmFieldType.INTEGER && d.type != RealmFieldType.STRING)
            throw new IllegalArgumentException("Invalid primary key type for '" + fieldName + "': " + d.type);
        Set<Object> seen = new HashSet<>();
        for (MemoryStore.Row r : t.rows) {
            if (r.deleted) continue;
            Object v = r.values.get(fieldName);
            if (!seen.add(v)) throw new IllegalArgumentException("Field \"" + fieldName + "\" cannot be a primary key, it already contains duplicate values: " + v);
        }
        t.fields.put(fieldName, d.with(fieldName, d.required, true));
        t.pk = fieldName;
        t.reindex();
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        MemoryStore.Table t = write();
        if (t.pk == null) throw new IllegalStateException(t.name + " doesn't have a primary key.");
        t.pk = null;
        t.pkIndex.clear();
        return this;
    }

    public boolean hasPrimaryKey() {
        return read().pk != null;
    }

    public String getPrimaryKey() {
        MemoryStore.Table t = read();
        if (t.pk == null) throw new IllegalStateException(t.name + " doesn't have a primary key.");
        return t.pk;
    }

    public boolean isPrimaryKey(String fieldName) {
        field(fieldName);
        return fieldName.equals(table.pk);
    }

    /** Required: nulls already stored become the field's default value (0, false, "", ...). */
    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        MemoryStore.FieldDef d = field(fieldName);
        MemoryStore.Table t = write();
        MemoryStore.FieldDef nd = d.with(fieldName, required, d.indexed);
        t.fields.put(fieldName, nd);
        if (required && !d.type.isList()) {
            for (MemoryStore.Row r : t.rows) if (r.values.get(fieldName) == null) r.values.put(fieldName, MemoryStore.defaultValue(nd));
        }
        return this;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        return setRequired(fieldName, !nullable);
    }

    public boolean isRequired(String fieldName) {
        return field(fieldName).required;
    }

    public boolean isNullable(String fieldName) {
        return !field(fieldName).required;
    }

    /** Runs the function on every object of the class. */
    public RealmObjectSchema transform(Function function) {
        if (function == null) throw new IllegalArgumentException("Non-null 'function' required.");
        MemoryStore.Table t = read();
        for (MemoryStore.Row r : new ArrayList<>(t.rows)) if (!r.deleted) function.apply(r.dyn());
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RealmObjectSchema && ((RealmObjectSchema) o).table == table;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(table);
    }
}

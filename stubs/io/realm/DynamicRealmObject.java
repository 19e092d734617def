// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import java.util.Date;
import java.util.List;

/** A row seen through the dynamic API (one instance per row): fields read and written by name. */
public class DynamicRealmObject extends RealmObject implements RealmModel {
    final MemoryStore.Row row;

    DynamicRealmObject(MemoryStore.Row row) {
        this.row = row;
    }

    /**
     * Only deletion and removal of the class from the schema are checked here; Realm also throws
     * IllegalStateException when the object is used from a thread other than its Realm's, or after
     * that Realm was closed, and this stub never does.
     */
    private MemoryStore.Table table() {
        if (row.deleted) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        MemoryStore.Table t = row.table.store.dynamic(row.table.name);
        if (t != row.table) throw new IllegalStateException("The class of this object has been removed from the schema.");
        return t;
    }

    private MemoryStore.FieldDef def(String fieldName, RealmFieldType... expected) {
        MemoryStore.FieldDef d = table().fields.get(fieldName);
        if (d == null) throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName);
        if (expected.length > 0) {
            for (RealmFieldType t : expected) if (d.type == t) return d;
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + d.type + ", expected " + expected[0] + ".");
        }
        return d;
    }

    private Object value(String fieldName, RealmFieldType... expected) {
        def(fieldName, expected);
        return row.values.get(fieldName);
    }

    /**
     * Every setter ends here, and none refuses the primary key field, so writing it just moves the
     * row in the key index; Realm's dynamic setters throw IllegalArgumentException when a primary
     * key is changed after the object was created.
     */
    private void write(String fieldName, Object value) {
        row.table.store.checkWrite();
        table().write(row, fieldName, value);
    }

    public String getType() {
        return table().name;
    }

    public String[] getFieldNames() {
        return table().fields.keySet().toArray(new String[0]);
    }

    public boolean hasField(String fieldName) {
        return fieldName != null && table().fields.containsKey(fieldName);
    }

    public RealmFieldType getFieldType(String fieldName) {
        return def(fieldName).type;
    }

    public boolean isNull(String fieldName) {
        MemoryStore.FieldDef d = def(fieldName);
        if (d.type.isList()) return false;
        return row.values.get(fieldName) == null;
    }

    /** The value as Realm's dynamic get gives it: integers as Long, links as DynamicRealmObject, lists as RealmList. */
    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        MemoryStore.FieldDef d = def(fieldName);
        Object v = row.values.get(fieldName);
        if (d.type == RealmFieldType.OBJECT) return v == null ? null : (E) ((MemoryStore.Row) v).dyn();
        if (d.type.isList()) return (E) list(d, null);
        return (E) MemoryStore.copyValue(v);
    }

    public boolean getBoolean(String fieldName) {
        Object v = value(fieldName, RealmFieldType.BOOLEAN);
        return v != null && (Boolean) v;
    }

    public int getInt(String fieldName) {
        return (int) getLong(fieldName);
    }

    public short getShort(String fieldName) {
        return (short) getLong(fieldName);
    }

    public byte getByte(String fieldName) {
        return (byte) getLong(fieldName);
    }

    public long getLong(String fieldName) {
        Object v = value(fieldName, RealmFieldType.INTEGER);
        return v == null ? 0 : ((Number) v).longValue();
    }

    public float getFloat(String fieldName) {
        Object v = value(fieldName, RealmFieldType.FLOAT);
        return v == null ? 0 : ((Number) v).floatValue();
    }

    public double getDouble(String fieldName) {
        Object v = value(fieldName, RealmFieldType.DOUBLE);
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    public String getString(String fieldName) {
        return (String) value(fieldName, RealmFieldType.STRING);
    }

    public byte[] getBlob(String fieldName) {
        return (byte[]) MemoryStore.copyValue(value(fieldName, RealmFieldType.BINARY));
    }

    public Date getDate(String fieldName) {
        return (Date) MemoryStore.copyValue(value(fieldName, RealmFieldType.DATE));
    }

    public DynamicRealmObject getObject(String fieldName) {
        Object v = value(fieldName, RealmFieldType.OBJECT);
        return v == null ? null : ((MemoryStore.Row) v).dyn();
    }

    /** A live list of objects: adding to it adds to the row. */
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        return list(def(fieldName, RealmFieldType.LIST), null);
    }

    /** A live list of values (String, Integer, Long, Double...). */
    public <E> RealmList<E> getList(String fieldName, Class<E> primitiveType) {
        MemoryStore.FieldDef d = def(fieldName);
        if (!d.type.isList() || d.type == RealmFieldType.LIST)
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a list of values: " + d.type);
        // primitiveType is never checked against the field's element type here, while Realm throws
        // IllegalArgumentException when the two differ.
        return list(d, primitiveType);
    }

    @SuppressWarnings("unchecked")
    private <E> RealmList<E> list(MemoryStore.FieldDef d, Class<?> elementType) {
        Object v = row.values.get(d.name);
        if (v == null) {
            v = new java.util.ArrayList<>();
            row.values.put(d.name, v);
        }
        return new RealmList<>(row.table.store, row, d.name, elementType, true, d.type == RealmFieldType.LIST, (List<Object>) v);
    }

    public void set(String fieldName, Object value) {
        MemoryStore.FieldDef d = def(fieldName);
        if (value instanceof DynamicRealmObject) value = ((DynamicRealmObject) value).row;
        write(d.name, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        def(fieldName, RealmFieldType.BOOLEAN);
        write(fieldName, value);
    }

    public void setShort(String fieldName, short value) {
        setLong(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        setLong(fieldName, value);
    }

    public void setLong(String fieldName, long value) {
        def(fieldName, RealmFieldType.INTEGER);
        write(fieldName, value);
    }

    public void setByte(String fieldName, byte value) {
        setLong(fieldName, value);
    }

    public void setFloat(String fieldName, float value) {
        def(fieldName, RealmFieldType.FLOAT);
        write(fieldName, value);
    }

    public void setDouble(String fieldName, double value) {
        def(fieldName, RealmFieldType.DOUBLE);
        write(fieldName, value);
    }

    public void setString(String fieldName, String value) {
        def(fieldName, RealmFieldType.STRING);
        write(fieldName, value);
    }

    public void setBlob(String fieldName, byte[] value) {
        def(fieldName, RealmFieldType.BINARY);
        write(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        def(fieldName, RealmFieldType.DATE);
        write(fieldName, value);
    }

    public void setObject(String fieldName, DynamicRealmObject value) {
        def(fieldName, RealmFieldType.OBJECT);
        write(fieldName, value == null ? null : value.row);
    }

    public <E> void setList(String fieldName, RealmList<E> list) {
        MemoryStore.FieldDef d = def(fieldName);
        if (!d.type.isList()) throw new IllegalArgumentException("Field '" + fieldName + "' is not a list: " + d.type);
        write(fieldName, list);
    }

    public void setNull(String fieldName) {
        def(fieldName);
        write(fieldName, null);
    }

    @Override
    public String toString() {
        if (row.deleted) return "Invalid object";
        StringBuilder sb = new StringBuilder(row.table.name).append(" = dynamic[");
        boolean first = true;
        for (String f : getFieldNames()) {
            if (!first) sb.append(',');
            first = false;
            Object v = row.values.get(f);
            sb.append('{').append(f).append(':').append(v instanceof MemoryStore.Row ? ((MemoryStore.Row) v).table.name : v).append('}');
        }
        return sb.append(']').toString();
    }
}

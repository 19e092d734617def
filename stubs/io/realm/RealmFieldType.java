// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

/**
 * Unlike Realm's enum, this one lacks types such as LINKING_OBJECTS, DECIMAL128 and OBJECT_ID.
 */
public enum RealmFieldType {
    INTEGER, BOOLEAN, STRING, BINARY, DATE, FLOAT, DOUBLE, OBJECT, LIST,
    INTEGER_LIST, BOOLEAN_LIST, STRING_LIST, BINARY_LIST, DATE_LIST, FLOAT_LIST, DOUBLE_LIST;

    /** True for every list type, of objects or of values. */
    boolean isList() {
        return this == LIST || name().endsWith("_LIST");
    }

    /** The value type of a list of values (INTEGER for INTEGER_LIST...), or this type itself. */
    RealmFieldType elementType() {
        return isList() && this != LIST ? valueOf(name().substring(0, name().length() - 5)) : this;
    }

    RealmFieldType listOf() {
        return valueOf(name() + "_LIST");
    }
}

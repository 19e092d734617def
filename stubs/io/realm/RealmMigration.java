// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

// Stand-in for Realm (io.realm): an in-memory database for running the app under Robolectric,
// where the real Realm (a native library built for Android devices) cannot load.
package io.realm;

import java.util.Collection;

public interface RealmCollection<E> extends Collection<E> {
    RealmQuery<E> where();

    boolean deleteAllFromRealm();

    boolean isLoaded();

    boolean load();

    boolean isValid();

    boolean isManaged();
}

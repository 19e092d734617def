// Stand-in for Realm (io.realm.kotlin): the Kotlin extensions of the in-memory Realm stand-in used
// to run the app under Robolectric, where the real Realm (a native library) cannot load.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

/** `realm.where<Thing>()` for `realm.where(Thing::class.java)`. */
inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)

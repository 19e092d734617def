package com.raltetia.sectormentor.ui.scan

import androidx.lifecycle.ViewModel

import com.raltetia.sectormentor.model.realm.Thing

import io.realm.Realm

import java.util.Locale

import kotlin.properties.Delegates

import timber.log.Timber

/**
 * Holds the active farm id and turns raw tag bytes into the hex ID string that is used to find the
 * matching undeleted Thing of that farm in Realm.
 */
class ScanViewModel : ViewModel() {

    /**
     * Reading this before it is assigned throws an IllegalStateException.
     */
    var farmId: Int by Delegates.notNull()

    // Get the ID of the tag in lowercase hex format.
    fun getTagId(tagId: ByteArray?): String {
        var tagUUID = ""
        // Masking with 0xff keeps negative bytes positive. For example, the bytes 0x04 and -95
        // give "04" and "A1", so the result is "04a1". A null or empty array gives an empty
        // string.
        tagId?.forEach { b ->
            val st = String.format("%02X", b.toInt() and 0xff)
            tagUUID += st
        }

        return tagUUID.lowercase(Locale.getDefault())
    }

    fun getThing(realm: Realm, tagUUID: String): Thing? {
        // findFirst returns null when no undeleted Thing of this farm has that tagUUID.
        return realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .equalTo("deleted", false)
            .equalTo("tagUUID", tagUUID)
            .findFirst()
            .apply {
                if (this == null) {
                    Timber.i("Did not find thing with tagUUID %s in the database", tagUUID)
                } else {
                    Timber.i("Found thing %s (%d) with tagUUID %s", name, id, this.tagUUID)
                }
            }
    }
}

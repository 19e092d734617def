/*
 * Checks a proposed sample name and stores a new sample record with a blank property for each
 * sample property type of its farm. The fragment calls validateNewSampleName first, and calls
 * saveNewSample only when that returns null. Both use the caller's open Realm.
 */
package com.raltetia.sectormentor.ui.new_block_and_sample

import android.content.Context
import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.model.realm.Property
import com.raltetia.sectormentor.model.realm.PropertyType
import com.raltetia.sectormentor.model.realm.Thing
import io.realm.Realm
import io.realm.RealmList
import io.realm.kotlin.where
import timber.log.Timber
import java.util.Locale

class NewSampleViewModel : ViewModel() {
    fun saveNewSample(realm: Realm, farm: Farm, name: String, sectorId: Int): Int? {
        Timber.i("Adding new sample: %s", name)
        realm.executeTransaction {
            // Objects not yet uploaded get negative ids, counting down from -1
            val nextObjId = (it
                .where<Thing>()
                .equalTo("isUploaded", false)
                .min("id")
                ?.toInt()
                ?.minus(1) ?: -1)

            // Example of the id rule: unuploaded ids -1 and -4 give the new sample -5, and with no
            // unuploaded things it gets -1.
            val sample =
                Thing(
                    nextObjId,
                    name,
                    "SAMPLE",
                    farm.id,
                    sectorId,
                    false
                )

            val propertyTypes =
                it
                    .where<PropertyType>()
                    .equalTo("thingType", "SAMPLE")
                    .equalTo("farmId", farm.id)
                    .findAll()

            val properties = RealmList<Property>()
            // Property ids count up from one past the highest existing id, or from 1 on an empty
            // table. With a maximum of 40 and three property types, the new properties get 41, 42
            // and 43.
            var nextIndex =
                (it
                    .where<Property>()
                    .max("id")
                    ?.toInt() ?: 0) + 1
            for (propertyType in propertyTypes) {
                val property =
                    Property(nextIndex, propertyType.id, "", nextObjId, true)
                properties.add(property)
                nextIndex++
            }
            sample.properties = properties

            it.insert(sample)
        }

        // The id is read back after the transaction as the lowest id among unuploaded samples. The
        // new id was set one below every unuploaded id, so this picks the new sample when it is
        // stored as not uploaded.
        return realm
            .where<Thing>()
            .equalTo("isUploaded", false)
            .equalTo("type", "SAMPLE")
            .min("id")?.toInt()
    }

    fun validateNewSampleName(
        context: Context,
        realm: Realm,
        farm: Farm,
        name: String,
        sector: Thing
    ): String? {
        val existingWithNameCount =
            realm
                .where<Thing>()
                .equalTo("type", "SAMPLE")
                .equalTo("parentId", sector.id)
                .equalTo("name", name)
                .equalTo("deleted", false)
                .count()

        // An empty name is reported before any duplicate. A duplicate is a non-deleted sample with
        // exactly this name under the same sector.
        return if (name.isEmpty()) context.getString(R.string.name_is_empty)
        else if (existingWithNameCount > 0) String.format(Locale.getDefault(),
            context.getString(R.string.sample_with_name_within_block_already_exists),
            farm.thingNameSingular.lowercase(Locale.getDefault())
        )
        else null
    }
}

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

class NewBlockViewModel: ViewModel() {

    /**
     * Validate the block name entered by user.
     * Returns null if OK, otherwise returns an error message
     */
    fun validateNewBlockName(context: Context, realm: Realm, farm: Farm, blockName: String): String? {
        // Only non-deleted THING records of this farm count, and names must match exactly.
        val countWithSameName =
            realm.where<Thing>()
                .equalTo(Thing.FARM_ID, farm.id)
                .equalTo(Thing.TYPE, "THING")
                .equalTo(Thing.NAME, blockName)
                .equalTo(Thing.DELETED, false)
                .count()
        if (blockName.isEmpty()) {
            return context.getString(R.string.name_is_empty)
        }

        else if (countWithSameName > 0) {
            return context.getString(R.string.block_with_name_already_exists)
        }

        return null
    }

    /**
     * Save new block to Realm.
     * Returns the ID of the new block, if save succeeded, otherwise returns null.
     */
    fun saveNewBlock(realm: Realm,farm: Farm, name: String): Int? {
        Timber.i("Adding new block: %s", name)

        realm.executeTransaction() { transactionRealm ->
            // Get smallest ID of thing
            // We use negative IDs for Things created on device that haven't been uploaded yet.
            val minId = transactionRealm.where<Thing>()
                .equalTo(Thing.IS_UPLOADED, false)
                .min(Thing.ID)

            // One below the smallest non-uploaded ID, e.g. a minimum of -3 gives -4; with none,
            // starts at -1.
            val newThingLocalId = minId?.toInt()?.minus(1) ?: -1
            val newThing = Thing(newThingLocalId, name, "THING",farm.id, null, false)

            // Add thing's properties
            val propertyTypes = transactionRealm.where<PropertyType>()
                .equalTo(PropertyType.THING_TYPE, "THING")
                .equalTo(PropertyType.FARM_ID, farm.id)
                .findAll()

            val properties = RealmList<Property>()
            val maxIdResults = transactionRealm.where<Property>().max(Property.ID)
            // Property IDs continue from the maximum over all properties: a max of 10 gives 11,
            // 12, and so on; an empty table starts at 1.
            var newPropertyId = (maxIdResults?.toInt() ?: 0) + 1
            for (propertyType in propertyTypes) {
                properties.add(Property(newPropertyId, propertyType.id, "", newThingLocalId,
                    true))
                ++newPropertyId
            }
            newThing.properties = properties

            // Runs inside the transaction, so an exception rolls back the thing and its properties
            // together.
            transactionRealm.insert(newThing)
        }


        // The new thing took the smallest non-uploaded ID, so this lookup returns it; null only if
        // nothing matched.
        val blockId =
            realm.where<Thing>()
                .equalTo(Thing.IS_UPLOADED, false)
                .equalTo(Thing.TYPE, "THING")
                .min(Thing.ID)

        return blockId?.toInt()
    }

}

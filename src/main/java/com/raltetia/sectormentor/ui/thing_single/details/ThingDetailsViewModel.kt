/*
 * Builds the detail rows by pairing a thing's property types with its stored values. It loads the
 * types that share the thing's farmId and type and are not deleted, sorted by name. For each type
 * it looks up the thing's property with that type id. Types with no such property are logged and
 * dropped, so the output keeps name order but can be shorter than the type list.
 */
package com.raltetia.sectormentor.ui.thing_single.details

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.lists.PropertyTypeWithValue
import com.raltetia.sectormentor.model.realm.PropertyType
import com.raltetia.sectormentor.model.realm.Thing
import io.realm.Realm
import timber.log.Timber

class ThingDetailsViewModel : ViewModel() {
    fun getPropertiesData(realm: Realm, thing: Thing): List<PropertyTypeWithValue> {
        val output : MutableList<PropertyTypeWithValue> = mutableListOf()

        val propertyTypes = realm.where(PropertyType::class.java)
            .equalTo("farmId", thing.farmId)
            .equalTo("thingType", thing.type)
            .equalTo("deleted", false)
            .sort("name")
            .findAll()

        for (propertyType in propertyTypes) {
            // If several properties share one type id, only the first that Realm returns is used.
            val prop = thing.properties
                .where()
                .equalTo("propertyTypeId", propertyType.id)
                .findFirst()

            if (prop != null) {
                // If the thing has a property of this type, pair the type with its value
                output.add(PropertyTypeWithValue(prop.id, propertyType, prop.value))
            } else {
                Timber.e("Skipping PropertyType for thing ${thing.id} as the property ${propertyType.name} does not exist in the db")
            }
        }

        // The list may be empty, for example when no types match or the thing has none of their
        // properties.
        return output
    }
}

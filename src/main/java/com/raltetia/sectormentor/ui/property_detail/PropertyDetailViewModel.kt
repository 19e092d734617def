/*
 * Loads a thing, a property type and a property from Realm using the ids stored on the view model,
 * and saves an edited property value. Each getter asserts that its row exists, so its id must be
 * set before the getter is called. saveProperty reads the property again inside a write
 * transaction before changing it.
 */
package com.raltetia.sectormentor.ui.property_detail

import androidx.lifecycle.ViewModel

import com.raltetia.sectormentor.model.realm.Property
import com.raltetia.sectormentor.model.realm.PropertyType
import com.raltetia.sectormentor.model.realm.Thing

import io.realm.Realm

import timber.log.Timber

class PropertyDetailViewModel : ViewModel() {
    var thingId: Int? = null
    var propertyTypeId: Int? = null
    var propertyId: Int? = null

    fun getThing(realm: Realm): Thing = realm.where(Thing::class.java).equalTo(Thing.ID, thingId).findFirst()!!

    fun getPropertyType(realm: Realm): PropertyType = realm.where(PropertyType::class.java).equalTo(PropertyType.ID, propertyTypeId).findFirst()!!

    fun getProperty(realm: Realm): Property = realm.where(Property::class.java).equalTo(Property.ID, propertyId).findFirst()!!

    fun saveProperty(realm: Realm, value: String) {
        realm.executeTransaction { _realm ->
            val property = getProperty(realm)
            // The flag and the new value are set in the same transaction, so they are committed
            // together.
            property.isUpdateNeeded = true
            property.value = value
            _realm.insertOrUpdate(property)
            Timber.i("Update property with id=%d for thing with id=%d", property.id, thingId)
        }
    }
}

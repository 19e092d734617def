/*
 * Carries the three ids that a property detail screen is opened with.
 */
package com.raltetia.sectormentor.ui.property_detail

data class PropertyDetailActivityInputs(val thingId: Int, val propertyTypeId: Int, val propertyId: Int)

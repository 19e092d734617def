/*
 * Holds one property row's id, type and stored value for a list of a thing's properties. The three
 * values are set once in the constructor and only read through getters, so showing a changed value
 * means building a new row.
 */
package com.raltetia.sectormentor.model.lists;

import com.raltetia.sectormentor.model.realm.PropertyType;

/**
 * Display row for one property of a thing: the id of the thing's Property row, its PropertyType
 * and the current value (as stored, e.g. "12.5" or "2024-03-05"). Fixed at construction.
 */
public class PropertyTypeWithValue {
    private final int propertyId;
    private final PropertyType propertyType;
    private final String value;

    public PropertyTypeWithValue(int propertyId, PropertyType propertyType, String value) {
        this.propertyId = propertyId;
        this.propertyType = propertyType;
        this.value = value;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public String getValue() {
        return value;
    }
}

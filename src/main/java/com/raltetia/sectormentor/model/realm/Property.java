/*
 * Stores one value for a property type on a thing as a Realm object. In JSON, propertyTypeId is
 * written as property_type_id, while the other fields also hold local state used for queries.
 */
package com.raltetia.sectormentor.model.realm;

import com.google.gson.annotations.SerializedName;
import com.raltetia.sectormentor.network.ExcludeFromJsonSerialisation;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Property extends RealmObject {
    /**
     * Of the five fields, id, thingId and updateNeeded carry the ExcludeFromJsonSerialisation
     * marker, while propertyTypeId and value do not.
     */
    @ExcludeFromJsonSerialisation
    @PrimaryKey
    private int id;
    @SerializedName("property_type_id")
    private int propertyTypeId;
    private String value;
    /**
     * This is a boxed Integer, so a property can exist with no thing attached, and getThingId may
     * return null.
     */
    @ExcludeFromJsonSerialisation
    private Integer thingId;
    /**
     * A local flag that the UPDATE_NEEDED constant lets queries select rows by.
     */
    @ExcludeFromJsonSerialisation
    private boolean updateNeeded;

    /**
     * These are Realm field names for query strings; they match the Java field names, not the
     * serialized names.
     */
    public static final String ID = "id";
    public static final String THING_ID = "thingId";
    public static final String PROPERTY_TYPE_ID = "propertyTypeId";
    public static final String UPDATE_NEEDED = "updateNeeded";

    public Property() {
    }

    public Property(int id, int propertyTypeId, String value, Integer thingId, boolean updateNeeded) {
        this.id = id;
        this.propertyTypeId = propertyTypeId;
        this.value = value;
        this.thingId = thingId;
        this.updateNeeded = updateNeeded;
    }

    public int getPropertyTypeId() {
        return propertyTypeId;
    }

    public void setPropertyTypeId(int propertyTypeId) {
        this.propertyTypeId = propertyTypeId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getThingId() {
        return thingId;
    }

    public void setThingId(Integer thingId) {
        this.thingId = thingId;
    }

    public boolean isUpdateNeeded() {
        return updateNeeded;
    }

    public void setUpdateNeeded(boolean updateNeeded) {
        this.updateNeeded = updateNeeded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

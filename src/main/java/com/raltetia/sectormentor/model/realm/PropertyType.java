/*
 * Describes one kind of property, as a Realm object filled from JSON. It holds the value type, the
 * thing type it applies to, an optional owning farm, a list of string options, a deleted flag and
 * a last-updated stamp. Farm looks these up by farmId.
 */
package com.raltetia.sectormentor.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PropertyType extends RealmObject {
    @PrimaryKey
    private int id;
    private String name;
    @SerializedName("value_type")
    private String valueType;
    @SerializedName("thing_type")
    private String thingType;
    /**
     * This is boxed, so it can be null. Farm.getPropertyTypeIds matches this field through the
     * FARM_ID constant.
     */
    @SerializedName("farm_id")
    private Integer farmId;
    /**
     * A Realm list of strings. The constructor stores whatever list is passed in, which may be
     * null.
     */
    private RealmList<String> options;
    /**
     * A deleted flag kept on the row instead of removing it; the DELETED constant names this field
     * for queries.
     */
    private boolean deleted;
    /**
     * The constructor does not set this field, so it stays 0 until Gson or setLastUpdated fills
     * it.
     */
    @SerializedName("last_updated")
    private long lastUpdated;

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DELETED = "deleted";
    public static final String THING_TYPE = "thingType";
    /**
     * This must equal the Java field name farmId, since Realm queries such as the one in Farm use
     * it as a field path.
     */
    public static final String FARM_ID = "farmId";

    public PropertyType() {
    }

    public PropertyType(int id, String name, String valueType, String thingType, Integer farmId, RealmList<String> options, boolean deleted) {
        this.id = id;
        this.name = name;
        this.valueType = valueType;
        this.thingType = thingType;
        this.farmId = farmId;
        this.options = options;
        this.deleted = deleted;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getThingType() {
        return thingType;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public Integer getFarmId() {
        return farmId;
    }

    public void setFarmId(Integer farmId) {
        this.farmId = farmId;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public RealmList<String> getOptions() {
        return options;
    }

    public void setOptions(RealmList<String> options) {
        this.options = options;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}

/*
 * Holds a Realm-stored activity type, read from and written to JSON with Gson snake_case names.
 * Within a category, a type can carry an optional sortOrder and an options list.
 * ActivityTypeCategory.getActivityTypes queries these objects through the field-name constants,
 * which makes sortOrder, categoryId and deleted decide where a type is listed and whether it
 * appears at all.
 */
package com.raltetia.sectormentor.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ActivityType extends RealmObject {


    /**
     * Realm query keys. Every value matches its Java field name, and lastUpdated and options have
     * no constant.
     */
    public static final String ID = "id";
    public static final String VALUE_TYPE = "valueType";
    public static final String NAME = "name";
    public static final String THING_TYPE = "thingType";
    public static final String DESCRIPTION = "description";
    public static final String FARM_ID = "farmId";
    public static final String CATEGORY_ID = "categoryId";
    public static final String UNIT = "unit";
    public static final String DEFAULT_TYPE = "defaultType";
    public static final String SORT_ORDER = "sortOrder";
    public static final String DELETED = "deleted";

    /**
     * String constants only. No code in this class reads them.
     */
    public static class Defaults {
        public static final String BASAL_COVER = "BASAL_COVER";
        public static final String CUSTOM_BASAL_COVER = "CUSTOM_BASAL_COVER";
    }


    @PrimaryKey
    private int id;

    private String name;

    @SerializedName("value_type")
    private String valueType;

    @SerializedName("thing_type")
    private String thingType;

    /**
     * Nullable, unlike the primitive id.
     */
    @SerializedName("farm_id")
    private Integer farmId;

    @SerializedName("last_updated")
    private long lastUpdated;

    private String description;


    /**
     * Category lookups compare this field to a category's int id, so a type whose categoryId is
     * null is returned by no category.
     */
    @SerializedName("category_id")
    private Integer categoryId;

    /**
     * Links to ActivityTypeOption objects. The constructors store the list passed in as it is.
     */
    private RealmList<ActivityTypeOption> options;

    private boolean deleted;

    private String unit;

    /**
     * When set, the type is listed first in ascending sortOrder. When null, it falls into the
     * second group, which is ordered by name.
     */
    @SerializedName("sort_order")
    private Integer sortOrder;

    /**
     * The short constructor sets this to an empty string and the full one passes it through, so
     * both null and empty values can occur.
     */
    @SerializedName("default_type")
    private String defaultType;

    public ActivityType() {
    }

    /**
     * Leaves lastUpdated at 0 and unit and sortOrder null. A type built here is therefore placed
     * among the name-sorted types of its category.
     */
    public ActivityType(int id, String name, String valueType, String thingType, String description, Integer farmId, Integer categoryId, RealmList<ActivityTypeOption> options, boolean deleted) {
        this.id = id;
        this.name = name;
        this.valueType = valueType;
        this.thingType = thingType;
        this.description = description;
        this.farmId = farmId;
        this.categoryId = categoryId;
        this.options = options;
        this.deleted = deleted;

        unit = null;
        sortOrder = null;
        defaultType = "";
    }

    /**
     * The parameter order differs from the constructor above: farmId comes third, before
     * valueType. Positional callers must not mix the two up.
     */
    public ActivityType(int id, String name, Integer farmId, String valueType, String thingType, String description, String unit, String defaultType, Integer categoryId, Integer sortOrder, RealmList<ActivityTypeOption> options, boolean deleted, long lastUpdated) {
        this.id = id;
        this.name = name;
        this.valueType = valueType;
        this.thingType = thingType;
        this.description = description;
        this.farmId = farmId;
        this.categoryId = categoryId;
        this.options = options;
        this.deleted = deleted;

        this.unit = unit;
        this.sortOrder = sortOrder;
        this.defaultType = defaultType;
        this.lastUpdated = lastUpdated;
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

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * There is no matching setter. description is set only through the constructors.
     */
    public String getDescription() {
        return description;
    }

    public RealmList<ActivityTypeOption> getOptions() {
        return options;
    }

    public void setOptions(RealmList<ActivityTypeOption> options) {
        this.options = options;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(String defaultType) {
        this.defaultType = defaultType;
    }
}

/*
 * Holds a Realm-stored category that groups activity types, with Gson names for its JSON fields.
 * getActivityTypes runs two Realm queries against ActivityType by this category's id and joins
 * them into one ordered list that leaves out deleted types. The field-name constants here mirror
 * the Java field names for queries elsewhere.
 */
package com.raltetia.sectormentor.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class ActivityTypeCategory extends RealmObject {

    /**
     * Query keys. Each one equals its Java field name.
     */
    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String THING_TYPE = "thingType";

    public static final String FARM_ID = "farmId";

    public static final String SORT_ORDER = "sortOrder";

    public static final String LAST_UPDATED = "lastUpdated";

    public static final String DELETED = "deleted";


    @PrimaryKey
    private int id;

    private String name;

    @SerializedName("thing_type")
    private String thingType;

    @SerializedName("farm_id")
    private Integer farmId;

    /**
     * A primitive int, so a category always has an order value, unlike ActivityType.sortOrder.
     */
    @SerializedName("sort_order")
    private int sortOrder;

    @SerializedName("last_updated")
    private long lastUpdated;

    private boolean deleted;

    public ActivityTypeCategory() {
    }

    public ActivityTypeCategory(int id, String name, String thingType, Integer farmId, int sortOrder, boolean deleted) {
        this.id = id;
        this.name = name;
        this.thingType = thingType;
        this.farmId = farmId;
        this.sortOrder = sortOrder;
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

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


    /**
     * Returns the category's non-deleted types, those with a sortOrder first and the rest after
     * them. For example, A(sortOrder 2), B(1), C(null, "Zebra"), D(null, "Apple") and E(0,
     * deleted) come back as B, A, D, C.
     */
    public List<ActivityType> getActivityTypes(Realm realm) {
        // First group: sortOrder is set, ascending. Ties are left in whatever order Realm returns.
        RealmResults<ActivityType> sortedActivityTypesResults =
                realm.where(ActivityType.class)
                .equalTo(ActivityType.CATEGORY_ID, getId())
                .isNotNull(ActivityType.SORT_ORDER)
                .sort(ActivityType.SORT_ORDER, Sort.ASCENDING)
                .equalTo(ActivityType.DELETED, false)
                .findAll();
        // Second group: sortOrder is null, ordered by name.
        RealmResults<ActivityType> unsortedActivityTypesResults =
                realm.where(ActivityType.class)
                        .equalTo(ActivityType.CATEGORY_ID, getId())
                        .isNull(ActivityType.SORT_ORDER)
                        .sort(ActivityType.NAME, Sort.ASCENDING)
                        .equalTo(ActivityType.DELETED, false)
                        .findAll();
        // Copying into an ArrayList fixes which types are included. Later Realm writes do not add
        // or remove entries, but the elements are still managed objects of the given realm.
        List<ActivityType> activityTypes = new ArrayList<>();
        activityTypes.addAll(sortedActivityTypesResults);
        activityTypes.addAll(unsortedActivityTypesResults);
        return activityTypes;
    }
}

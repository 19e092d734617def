/*
 * Persists one farm as a Realm object whose fields Gson fills from snake_case JSON keys, and looks
 * up the ids of the activity types and property types linked to it. The string constants name
 * Realm fields for use in queries. The two id helpers each query a caller-supplied Realm by this
 * farm's id and copy the matching ids into an array.
 */
package com.raltetia.sectormentor.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

public class Farm extends RealmObject {

    @SerializedName("account_type")
    private String accountType;

    @SerializedName("thing_name_singular")
    private String thingNameSingular;
    @SerializedName("thing_name_plural")
    private String thingNamePlural;
    @SerializedName("sample_name_singular")
    private String sampleNameSingular;
    @SerializedName("sample_name_plural")
    private String sampleNamePlural;

    /**
     * Nullable Long: the constructor stores null here, so callers must treat null as no recorded
     * sync before unboxing.
     */
    private Long lastSyncDate;

    public static final String soilsType = "soils";

    @PrimaryKey
    private int id;
    private String name;
    private String type;
    /**
     * These constants hold Realm field names, which are the Java field names such as accountType
     * and not JSON keys such as account_type, so they belong in query strings.
     */
    public static final String ACCOUNT_TYPE = "accountType";
    public static final String LAST_SYNC_DATE = "lastSyncDate";
    public static final String ID = "id";

    public static final String NAME = "name";

    public Farm() {
    }

    public Farm(int id, String name, String type, String accountType, String thingNameSingular, String thingNamePlural, String sampleNameSingular, String sampleNamePlural) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.accountType = accountType;
        this.thingNameSingular = thingNameSingular;
        this.thingNamePlural = thingNamePlural;
        this.sampleNameSingular = sampleNameSingular;
        this.sampleNamePlural = sampleNamePlural;
        this.lastSyncDate = null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getThingNameSingular() {
        return thingNameSingular;
    }

    public String getThingNamePlural() {
        return thingNamePlural;
    }

    public String getSampleNameSingular() {
        return sampleNameSingular;
    }

    public String getSampleNamePlural() {
        return sampleNamePlural;
    }

    public Long getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(Long lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public String getAccountType() {
        return accountType;
    }

    public Integer[] getActivityTypeIds(Realm db) {
        // Matches on the literal field name farmId, the same value as PropertyType.FARM_ID, so
        // this string must change along with any rename of that field in ActivityType.
        RealmResults<ActivityType> activityTypeforThis = db.where(ActivityType.class).equalTo("farmId", id).findAll();
        // The array is sized from the result count, so a farm with no activity types yields an
        // empty array rather than null.
        Integer[] ids = new Integer[activityTypeforThis.size()];
        for(int i=0; i<activityTypeforThis.size(); i++){
            ids[i] = activityTypeforThis.get(i).getId();
        }
        return ids;
    }

    public Integer[] getPropertyTypeIds(Realm db) {
        // Same pattern as getActivityTypeIds, but the field name comes from the constant. No
        // filter on the deleted flag is applied, so ids of deleted property types are included
        // too.
        RealmResults<PropertyType> propertyTypesForThis = db.where(PropertyType.class).equalTo(PropertyType.FARM_ID, id).findAll();
        Integer[] ids = new Integer[propertyTypesForThis.size()];
        for(int i=0; i<propertyTypesForThis.size(); i++){
            ids[i] = propertyTypesForThis.get(i).getId();
        }
        return ids;
    }
}

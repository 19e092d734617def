/*
 * Realm-stored activity record, linked to a thing and an activity type by their ids, and also
 * serialised with Gson. The timestamps date, lastUpdated and dismissedDate are stored as whole
 * seconds since the epoch. The Date-based setters and getters divide or multiply by
 * Constants.MILLISECONDS_IN_A_SECOND, which drops sub-second precision. The string constants match
 * the field names, because Realm query methods take field names as strings. Related rows are found
 * by querying the Realm passed in: the type and the thing by id, and the photos and attachments by
 * activityId among rows not marked deleted.
 */
package com.raltetia.sectormentor.model.realm;

import com.google.gson.annotations.SerializedName;
import com.raltetia.sectormentor.network.ExcludeFromJsonSerialisation;
import com.raltetia.sectormentor.utils.Constants;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

public class Activity extends RealmObject {
    public static final String ID = "id";
    public static final String DATE = "date";
    public static final String THING_ID = "thingId";
    public static final String ACTIVITY_TYPE_ID = "activityTypeId";
    public static final String USERNAME = "username";
    public static final String VALUE = "value";
    public static final String NOTES = "notes";
    public static final String DISMISSED_DATE = "dismissedDate";
    public static final String IS_UPLOADED = "isUploaded";
    public static final String LOCATION = "location";
    public static final String DELETED = "deleted";
    public static final String UPDATE_NEEDED = "updateNeeded";

    /**
     * Realm keeps id unique within this class.
     */
    @PrimaryKey
    private int id;

    // Seconds since epoch
    private long date;
    @SerializedName("thing_id")
    private int thingId;
    @SerializedName("activity_type_id")
    private int activityTypeId;
    private String username;
    private String value;
    private String notes;

    @ExcludeFromJsonSerialisation
    private boolean isUploaded;
    @ExcludeFromJsonSerialisation
    public boolean updateNeeded;
    private boolean deleted;
    @SerializedName("last_updated")
    private long lastUpdated;
    /**
     * Null when a constructor is given null. setLocation always replaces it with a new RealmList
     * holding copies of the given values.
     */
    RealmList<Double> location;

    /**
     * Null means the activity has not been dismissed; isDismissed tests exactly this.
     */
    @SerializedName("dismissed_date")
    public Long dismissedDate;

    public Activity() {
    }

    public Activity(int id, long date, int thingId, int activityTypeId, String username, String value, String notes, Long lastUpdated, boolean isUploaded, Long dismissedDate, RealmList<Double> location) {
        this.id = id;
        this.date = date;
        this.thingId = thingId;
        this.activityTypeId = activityTypeId;
        this.username = username;
        this.value = value;
        this.notes = notes;
        // lastUpdated is a Long, so passing null throws NullPointerException when it is unboxed.
        this.lastUpdated = lastUpdated;
        this.isUploaded = isUploaded;
        // This constructor always starts the record as not deleted and not needing an update.
        this.deleted = false;
        this.dismissedDate = dismissedDate;
        this.location = location;
        this.updateNeeded = false;
    }

    public Activity(int id, Date date, int thingId, int activityTypeId, String username, String value, String notes, Date lastUpdated, boolean isUploaded, Date dismissedDate, RealmList<Double> location) {
        // Converts milliseconds to seconds with integer division, so 1500 ms becomes 1 s. date and
        // lastUpdated must be non-null; dismissedDate may be null and stays null.
        this(
                id,
                (date.getTime() / Constants.MILLISECONDS_IN_A_SECOND),
                thingId,
                activityTypeId,
                username, value,
                notes,
                lastUpdated.getTime() / Constants.MILLISECONDS_IN_A_SECOND,
                isUploaded,
                dismissedDate != null ? (dismissedDate.getTime()) / Constants.MILLISECONDS_IN_A_SECOND : null,
                location);
    }

    public Activity(int id, long date, int thingId, int activityTypeId, String username, String value, String notes, Long lastUpdated, boolean isUploaded, boolean deleted, Long dismissedDate, RealmList<Double> location, boolean updateNeeded) {
        this.id = id;
        this.date = date;
        this.thingId = thingId;
        this.activityTypeId = activityTypeId;
        this.username = username;
        this.value = value;
        this.notes = notes;
        this.lastUpdated = lastUpdated;
        this.isUploaded = isUploaded;
        this.deleted = deleted;
        this.dismissedDate = dismissedDate;
        this.location = location;
        this.updateNeeded = updateNeeded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        // Multiplying restores milliseconds, but the sub-second part is always zero.
        return new Date(date * Constants.MILLISECONDS_IN_A_SECOND);
    }

    public void setDate(Date date) {
        this.date = date.getTime() / Constants.MILLISECONDS_IN_A_SECOND;
    }

    /**
     * This overload takes milliseconds, unlike setLastUpdated(long), which takes seconds; for
     * example, 90500 ms is stored as 90.
     */
    public void setDate(long date) {
        this.date = date / Constants.MILLISECONDS_IN_A_SECOND;
    }

    public long getDateInSecsSinceEpoch() {
        return date;
    }

    public int getThingId() {
        return thingId;
    }

    public void setThingId(int thingId) {
        this.thingId = thingId;
    }

    public int getActivityTypeId() {
        return activityTypeId;
    }

    public void setActivityTypeId(int activityTypeId) {
        this.activityTypeId = activityTypeId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Boxed from a primitive field, so the result is never null.
     */
    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated.getTime() / Constants.MILLISECONDS_IN_A_SECOND;
    }

    /**
     * Stores the value as given, in seconds, with no conversion.
     */
    public void setLastUpdated(long lastUpdated) { this.lastUpdated = lastUpdated; }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public RealmList<Double> getLocation() {
        return location;
    }

    /**
     * Copies the elements into a new RealmList instead of keeping a reference to the caller's
     * list.
     */
    public void setLocation(List<Double> location) {
        this.location = new RealmList<>();
        this.location.addAll(location);
    }

    public Date getDismissedDate() {
        if (dismissedDate != null)
            return new Date(dismissedDate * Constants.MILLISECONDS_IN_A_SECOND);

        return null;
    }

    public void setDismissedDate(Date date) {
        if (date != null) {
            this.dismissedDate = (date.getTime() / Constants.MILLISECONDS_IN_A_SECOND);
        } else {
            this.dismissedDate = null;
        }
    }

    /**
     * Returns a boxed Boolean, but the value is never null.
     */
    public Boolean isDismissed(){
        return dismissedDate != null;
    }

    public boolean isUpdateNeeded() {
        return updateNeeded;
    }

    public void setUpdateNeeded(boolean updateNeeded) {
        this.updateNeeded = updateNeeded;
    }

    /**
     * Runs a query on the given Realm on each call; findFirst returns null when no type has this
     * id.
     */
    public ActivityType getActivityType(Realm realm) {
        return realm.where(ActivityType.class).equalTo("id", activityTypeId).findFirst();
    }

    public Thing getThing(Realm realm) {
        return realm.where(Thing.class).equalTo("id", thingId).findFirst();
    }

    /**
     * Counts only photos not marked deleted; for example, two photos that are both deleted give a
     * count of 0 and the result false.
     */
    public boolean hasPhotos(Realm realm) {
        return realm.where(ActivityPhoto.class)
                .equalTo("deleted", false)
                .equalTo("activityId", id)
                .count() > 0;
    }

    /**
     * Uses the same rule as hasPhotos: deleted attachments do not count.
     */
    public boolean hasAttachments(Realm realm) {
        return realm.where(Attachment.class)
                .equalTo("deleted", false)
                .equalTo("activityId", id)
                .count() > 0;
    }
}

/*
 * Persists one photo tied to an activity as a Realm object and maps it to JSON through Gson field
 * names. The capture time is held as whole seconds since the epoch, and the Date-based
 * constructor, getter and setters convert to and from milliseconds with
 * Constants.MILLISECONDS_IN_A_SECOND. A photo is marked deleted through a flag and is never
 * removed.
 */
package com.raltetia.sectormentor.model.realm;

import com.google.gson.annotations.SerializedName;
import com.raltetia.sectormentor.network.ExcludeFromJsonSerialisation;
import com.raltetia.sectormentor.utils.Constants;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class ActivityPhoto extends RealmObject {


    /**
     * Query keys for Realm. Each string equals the Java field name, not the JSON name, so renaming
     * a field means updating its constant.
     */
    public static final String ID = "id";

    public static final String DATE_TAKEN = "dateTaken";

    public static final String IS_UPLOADED = "isUploaded";

    public static final String ACTIVITY_ID = "activityId";

    public static final String DELETED = "deleted";


    /**
     * The caller always supplies the id. Nothing in this class generates one.
     */
    @PrimaryKey
    private int id;

    /**
     * Boxed, so it can hold null, unlike the int primary key.
     */
    @SerializedName("activity_id")
    private Integer activityId;

    // local path of photo
    @ExcludeFromJsonSerialisation
    private String path;

    /**
     * Stored in seconds, not milliseconds. Every Date-based accessor converts through
     * Constants.MILLISECONDS_IN_A_SECOND.
     */
    @SerializedName("date_taken")
    private long dateTaken;

    @ExcludeFromJsonSerialisation
    private boolean isUploaded;

    @SerializedName("image")
    private String imageUrl;

    private String caption;

    // flag marking the photo as deleted, rather than
    // removing the ActivityPhoto itself
    private boolean deleted;

    public ActivityPhoto() {
    }

    /**
     * Stores dateTaken unchanged, so it must already be in seconds. setDateTaken(long), by
     * contrast, divides its argument. isUploaded is left at its default of false.
     */
    public ActivityPhoto (int id, Integer activityId, long dateTaken, String path) {
        this.id = id;
        this.activityId = activityId;
        this.dateTaken = dateTaken;
        this.path = path;
        this.deleted = false;
    }

    public ActivityPhoto(int id, Integer activityId, Date dateTaken, String path) {
        // Integer division drops the sub-second part of the Date. A null Date throws a
        // NullPointerException here.
        this(id, activityId, dateTaken.getTime()  / Constants.MILLISECONDS_IN_A_SECOND, path);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }


    public long getDateTakenInSecsSinceEpoch() {
        return dateTaken;
    }
    public Date getDateTaken() {
        // Multiplies seconds back to milliseconds, so any sub-second part lost when the value was
        // stored stays lost.
        return new Date(dateTaken * Constants.MILLISECONDS_IN_A_SECOND);
    }

    public void setDateTaken(Date dateTaken) {
        this.dateTaken = (dateTaken.getTime() / Constants.MILLISECONDS_IN_A_SECOND);

    }
    public void setDateTaken(long dateTaken) {
        // Takes milliseconds and divides them. Passing getDateTakenInSecsSinceEpoch() back in
        // would therefore shrink the stored value.
        this.dateTaken = (dateTaken / Constants.MILLISECONDS_IN_A_SECOND);

    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }


    @Override
    public String toString() {
        return "ActivityPhoto{" +
                "id=" + id +
                ", activityId=" + activityId +
                ", dateTaken=" + dateTaken +
                ", path='" + path + '\'' +
                '}';
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}

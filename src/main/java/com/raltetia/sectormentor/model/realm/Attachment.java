/*
 * Stores an activity's attached file reference in Realm, with Gson names for the activity id and
 * the update time. Unlike the other models, its fields are public and have no accessors. Only id
 * is private.
 */
package com.raltetia.sectormentor.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Model to reference attachments for an activity
 */
public class Attachment extends RealmObject {

    public static final String ID = "id";
    public static final String ACTIVITY_ID = "activityId";
    public static final String FILE = "file";
    public static final String FILENAME = "filename";
    public static final String DELETED = "deleted";

    @PrimaryKey
    private int id;
    /**
     * A primitive int. The constructor unboxes its Integer argument, so passing null throws a
     * NullPointerException.
     */
    @SerializedName("activity_id")
    public int activityId;
    /**
     * No constructor sets this, so it stays 0 unless it is assigned directly or filled in from
     * JSON.
     */
    @SerializedName("last_updated")
    public long lastUpdated;
    public String file;
    public String filename;
    public boolean deleted;

    public Attachment() {
    }

    public Attachment(int id, Integer activityId, String file, String filename) {
        this.id = id;
        this.activityId = activityId;
        this.file = file;
        this.filename = filename;
        // New attachments start as not deleted. The deleted flag, not removal, marks an attachment
        // as gone.
        this.deleted = false;
    }
}

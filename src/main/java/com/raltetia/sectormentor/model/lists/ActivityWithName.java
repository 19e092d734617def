/*
 * Immutable row value that bundles an Activity with display data held beside it: a name, a unit,
 * and whether photos or attachments exist. All fields are set once in the constructor and only
 * read afterwards, so the two flags reflect the moment the object was built, not any later changes
 * to the stored data.
 */
package com.raltetia.sectormentor.model.lists;

import com.raltetia.sectormentor.model.realm.Activity;

public class ActivityWithName {
    private final Activity activity;
    private final String name;
    private final String unit;
    private final boolean hasPhotos;
    private final boolean hasAttachments;

    public ActivityWithName(Activity activity, String name, String unit, boolean hasPhotos, boolean hasAttachments) {
        this.activity = activity;
        this.name = name;
        this.unit = unit;
        this.hasPhotos = hasPhotos;
        this.hasAttachments = hasAttachments;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public boolean hasPhotos() {
        return hasPhotos;
    }

    public boolean hasAttachments() {
        return hasAttachments;
    }
}

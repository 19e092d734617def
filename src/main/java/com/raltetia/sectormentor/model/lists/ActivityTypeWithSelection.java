/*
 * Pairs an ActivityType with a selection flag, so a list can record which types are checked
 * without changing the ActivityType itself. Only the flag can change after construction.
 */
package com.raltetia.sectormentor.model.lists;

import com.raltetia.sectormentor.model.realm.ActivityType;

public class ActivityTypeWithSelection {
    private final ActivityType activityType;
    private boolean selected;

    public ActivityTypeWithSelection(ActivityType activityType, boolean selected) {
        this.activityType = activityType;
        this.selected = selected;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Stores one value/label pair belonging to an ActivityType in Realm, and builds a display string
 * from the pair.
 */
package com.raltetia.sectormentor.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class ActivityTypeOption extends RealmObject {


    public static final String VALUE = "value";

    @Required
    private String value;

    @Required
    private String label;

    public ActivityTypeOption() {
    }

    public ActivityTypeOption(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns only the value when the label is empty, otherwise "value: label". For example, "3"
     * with "Good" gives "3: Good".
     */
    public String getDisplayName() {
        if (label.isEmpty()) {
            return getValue();
        }
        return getValue() + ": " + getLabel();
    }

}

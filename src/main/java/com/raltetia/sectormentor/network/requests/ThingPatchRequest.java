/*
 * Carries the list of Properties sent as the body of a Thing property patch, stored exactly as
 * passed in.
 */
package com.raltetia.sectormentor.network.requests;

import com.raltetia.sectormentor.model.realm.Property;

import java.util.List;

public class ThingPatchRequest {
    private final List<Property> properties;

    public ThingPatchRequest(List<Property> propertiesToPatch) {
        this.properties = propertiesToPatch;
    }
}

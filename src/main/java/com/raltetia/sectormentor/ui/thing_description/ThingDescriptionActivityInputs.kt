/*
 * Carries the thing id that the launch contract sends as an extra.
 */
package com.raltetia.sectormentor.ui.thing_description

data class ThingDescriptionActivityInputs(
    val thingId: Int
)

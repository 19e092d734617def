/*
 * Holds the activity type id that the selection screen is launched with.
 */
package com.raltetia.sectormentor.ui.select_thing

import java.io.Serializable

data class SelectThingActivityInputs(
    val activityTypeId: Int,
) : Serializable

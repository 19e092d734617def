/*
 * Carries the activity type id and current option value for launching.
 */
package com.raltetia.sectormentor.ui.activity_options

data class ActivityOptionsActivityInputs (
    val activityTypeId: Int,
    val selectedOptionValue: String
)

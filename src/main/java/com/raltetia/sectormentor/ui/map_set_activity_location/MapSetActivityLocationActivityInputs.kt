package com.raltetia.sectormentor.ui.map_set_activity_location

// MapSetActivityLocation activity contract inputs
data class MapSetActivityLocationActivityInputs(
    val thingId: Int,
    val activityLocation: DoubleArray
) {
    // Equality and hash code compare the thing id and the content of activityLocation
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MapSetActivityLocationActivityInputs

        // contentEquals compares element by element, whereas the default data-class equality would
        // compare the array references.
        return thingId == other.thingId && activityLocation.contentEquals(other.activityLocation)
    }

    override fun hashCode(): Int {
        return 31 * thingId + activityLocation.contentHashCode()
    }
}

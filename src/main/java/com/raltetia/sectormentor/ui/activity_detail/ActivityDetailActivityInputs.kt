package com.raltetia.sectormentor.ui.activity_detail

import java.io.Serializable

/** Serializable, so a screen that launched the detail screen keeps its inputs across recreation. */
data class ActivityDetailActivityInputs(
    val thingIdList: IntArray,
    val activityTypeId: Int,
    val activityId: Int? = null,
    var snackbarMessage: String = ""
    ) : Serializable {

    /**
     * Only thingIdList contents decide equality and hash. activityTypeId, activityId and
     * snackbarMessage are ignored. Arrays need contentEquals because array equals compares
     * identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ActivityDetailActivityInputs

        if (!thingIdList.contentEquals(other.thingIdList)) return false

        return true
    }

    override fun hashCode(): Int {
        return thingIdList.contentHashCode()
    }
}

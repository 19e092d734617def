/*
 * Rebuilds the fragment's activity markers: removes the old ones, moves the change listener onto a
 * fresh query, snapshots it, then adds markers one at a time, yielding between each so other
 * coroutines can run.
 */
package com.raltetia.sectormentor.ui.map

import kotlinx.coroutines.yield
import timber.log.Timber

suspend fun HomeMapFragment.reloadActivityMarkers() {
	Timber.i("Reloading activity markers after new block created.")
	markersAreLoaded = false
	for (marker in activityMarkerMap.values) {
		marker?.remove()
	}
	activityMarkerMap.clear()
	activities.removeChangeListener(activityChangeListener)
	activities = vm.getActivitiesToDisplayOnMap(realm)
	activities.addChangeListener(activityChangeListener)
	activitiesSnapshot = activities.toList()
	for (activity in activities.toList()) {
		addActivityMarker(activity)
		yield()
	}
	markersAreLoaded = true
}

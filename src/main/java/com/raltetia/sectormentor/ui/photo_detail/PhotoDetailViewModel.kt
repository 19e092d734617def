/*
 * Keeps the id of the displayed photo across configuration changes and runs the realm queries for
 * that photo and for the screen title. The id must be set before either query is used.
 */
package com.raltetia.sectormentor.ui.photo_detail

import android.content.Context
import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.model.realm.ActivityPhoto
import io.realm.Realm

class PhotoDetailViewModel : ViewModel() {

    var activityPhotoId: Int? = null

    fun getPhoto(realm: Realm): ActivityPhoto =
            realm.where(ActivityPhoto::class.java).equalTo("id", activityPhotoId).findFirst()!!

    fun getTitle(context: Context, realm: Realm, photo: ActivityPhoto): String {
        // Photos without an activityId form one group, so a loose photo is counted among the other
        // loose ones.
        val photos = if (photo.activityId == null) {
            realm.where(ActivityPhoto::class.java).isNull("activityId")
                    .equalTo("deleted", false)
                    .sort("dateTaken").findAll()
        } else {
            realm.where(ActivityPhoto::class.java).equalTo("activityId", photo.activityId)
                    .equalTo("deleted", false).sort("dateTaken").findAll()
        }
        val indexOfPhoto = photos.indexOf(photo)
        // If the photo is third of five by dateTaken, indexOf gives 2 and the string gets 3 and 5.
        // A photo missing from the list gives -1, which shows as 0.
        return context.getString(R.string.photo_detail_count_x_of_y, indexOfPhoto + 1, photos.size)
    }
}

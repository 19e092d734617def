/*
 * Shows one stored photo full-screen with its caption. onCreate reads the photo id from the saved
 * state or the intent into the view model and fetches the photo from realm. It sets the title to
 * the photo's position among its sibling photos, then loads the image with Glide while holding
 * back the enter transition until the load ends either way. A single tap toggles the toolbar and
 * caption together. onSaveInstanceState writes the id back under the same key, so a recreated
 * activity finds the same photo.
 */
package com.raltetia.sectormentor.ui.photo_detail

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityPhotoDetailBinding
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.utils.Constants
import timber.log.Timber

class PhotoDetailActivity : BaseActivity() {

    private lateinit var binding: ActivityPhotoDetailBinding

    private val vm: PhotoDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPhotoDetailBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // define the default Glide request options for this class
        val glideRequestOptions = RequestOptions()
            .placeholder(R.drawable.cloud_download_w_bg)
            .error(R.drawable.cloud_off_w_bg)
            .dontTransform() // disable default transform
        // These defaults cover requests made through Glide.with(this), so the load below gets the
        // download placeholder and the offline error image without setting them itself.
        Glide.with(this).applyDefaultRequestOptions(glideRequestOptions)

        // Get photo whose id was saved or passed in the Intent
        if (savedInstanceState != null) {
            Timber.i("Restoring PhotoDetailActivity from savedInstanceState.")
            // On recreation the id comes from the saved bundle, not the intent.
            vm.activityPhotoId = savedInstanceState.getInt(Constants.ARG_ACTIVITY_PHOTO_ID)
        } else {
            // A fresh start needs the intent to carry extras; with none, the !! throws.
            vm.activityPhotoId = intent.extras?.getInt(Constants.ARG_ACTIVITY_PHOTO_ID)!!
        }
        // getPhoto queries by vm.activityPhotoId, so it must come after the id is set above.
        val photo = vm.getPhoto(realm)
        Timber.i("Started PhotoDetailActivity for photo with id=${photo.id}")

        supportActionBar?.title = vm.getTitle(this, realm, photo)

        // Photo could have a url or a path, prefer path if present
        Timber.i("Photo with path ${photo.path} and url ${photo.imageUrl}")
        // A non-null path always wins, even an empty one; the url is used only when path is null.
        val source = photo.path ?: photo.imageUrl

        // Request listener is used to trigger start of the postponed enter transition after Glide loads the image
        val requestListener = object : RequestListener<Drawable> {
            // Returning false lets Glide go on to put the error drawable into the view, and the
            // transition still starts so the screen never stays waiting on a failed load.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                supportStartPostponedEnterTransition()
                return false
            }

            // False again lets Glide set the loaded image on the target itself.
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                supportStartPostponedEnterTransition()
                return false
            }
        }

        // Load photo using Glide.
        val path = source!!
        // Postponed just before the load, so the enter transition runs only once one of the
        // listener callbacks above fires.
        supportPostponeEnterTransition()
        Glide
            .with(this)
            .load(path)
            .override(Target.SIZE_ORIGINAL)
            .fitCenter() // Scales the width or height of the image to exactly the size of the target (minus padding if any)
            .listener(requestListener)
            .into(binding.photoImageView)

        // show caption
        val cap = photo.caption
        // With a null or blank caption the view keeps the visibility the layout gives it.
        if (!cap.isNullOrBlank()) {
            binding.captionTextView.text = photo.caption
            binding.captionTextView.visibility = View.VISIBLE
        }

        // Toggle action bar and caption on single tap
        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                Timber.d("image tapped...")
                // Toolbar visibility is the one flag for both views: hiding hides both, while
                // showing brings the caption back only when it has text, the same check used at
                // creation.
                if (binding.toolbar.visibility == View.VISIBLE) {
                    binding.toolbar.visibility = View.GONE
                    binding.captionTextView.visibility = View.GONE
                } else {
                    binding.toolbar.visibility = View.VISIBLE
                    val cap = photo.caption
                    if (!cap.isNullOrBlank()) {
                        binding.captionTextView.visibility = View.VISIBLE
                    }
                }
                return true
            }
        })
        // Each touch on the image goes to the detector, and its return value becomes the
        // listener's.
        binding.photoImageView.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    }

    override fun onResume() {
        super.onResume()

        Timber.i("PhotoDetailActivity displayed")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The id is read from the stored photo, so the photo must still be found here, and it is
        // read back in onCreate under the same key.
        outState.putInt(Constants.ARG_ACTIVITY_PHOTO_ID, vm.getPhoto(realm).id)
        super.onSaveInstanceState(outState)
    }
}

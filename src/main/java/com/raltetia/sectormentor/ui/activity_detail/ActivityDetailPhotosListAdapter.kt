/*
 * Shows the photos of a Realm collection in a RecyclerView; passing true to the base adapter asks
 * it to refresh as the collection changes. Stable item ids come from each photo's id. Binding
 * loads each image through the shared Glide RequestManager, preferring the local path over the
 * image URL. A tap on a row calls onPhotoClick with the image view and the photo at the row's
 * current position.
 */
package com.raltetia.sectormentor.ui.activity_detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.raltetia.sectormentor.databinding.ItemActivityPhotoBinding
import com.raltetia.sectormentor.model.realm.ActivityPhoto
import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

class ActivityDetailPhotosListAdapter(
    data: OrderedRealmCollection<ActivityPhoto>?,
    private val glideManager: RequestManager,
    private val onPhotoClick: (View, ActivityPhoto) -> Unit
) : RealmRecyclerViewAdapter<ActivityPhoto, ActivityDetailPhotosListAdapter.PhotoViewHolder>(data, true) {

    init {
        // writing our own getItemId, so we need this
        setHasStableIds(true)
    }

    /**
     * The !! throws if no item exists at this index.
     */
    override fun getItemId(index: Int): Long {
        return this.getItem(index)!!.id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemActivityPhotoBinding.inflate(inflater, parent, false)
        return PhotoViewHolder(
            binding,
            onPhotoClick
        )
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val item = getItem(position)
        // Kept on the holder, but onClick reads the photo again by position.
        holder.data = item

        // load the image
        val path = item!!.path

        // When path is null, the image loads from imageUrl instead.
        val usePath = path != null
        val srcMedia = if (usePath) path else item.imageUrl

        this.glideManager.load(srcMedia)
            .into(holder.imageView)
    }


    inner class PhotoViewHolder(
        val binding: ItemActivityPhotoBinding,
        private val onPhotoClick: (View, ActivityPhoto) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        var imageView: ImageView = binding.imageView

        /**
         * Set once per holder, so one listener serves every item the holder is later bound to.
         */
        init {
            binding.root.setOnClickListener(this)
        }

        var data: ActivityPhoto? = null

        override fun onClick(v: View) {
            // The position is read at click time, so the photo matches the row even after the list
            // has shifted.
            onPhotoClick(
                binding.imageView, getItem(bindingAdapterPosition)!!
            )
        }
    }


}

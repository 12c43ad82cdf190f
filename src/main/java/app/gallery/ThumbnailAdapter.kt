/*
 * Shows a strip of picture thumbnails and passes taps to the view model. setPictures replaces the
 * list and rebinds every row. Each holder loads its image from the picture's local path with
 * Glide, and a tap calls selectPicture with the picture that row shows.
 */
package app.gallery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ThumbnailItemBinding
import com.bumptech.glide.Glide
import galsatia.pgs.com.galsatia.features.gallery.model.GalleryViewModel
import galsatia.pgs.com.galsatia.model.common.GalleryPicture

class ThumbnailAdapter(private val viewModel: GalleryViewModel) : RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>() {

    /**
     * The adapter's own copy of the pictures; setPictures clears it and copies the new items in
     * before rebinding.
     */
    private val pictures = mutableListOf<GalleryPicture>()

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        holder.bind(pictures[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val binding = ThumbnailItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ThumbnailViewHolder(binding)
    }

    fun setPictures(newPictures: List<GalleryPicture>) {
        this.pictures.clear()
        this.pictures.addAll(newPictures)
        notifyDataSetChanged()
    }

    inner class ThumbnailViewHolder(private val binding: ThumbnailItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(picture: GalleryPicture) {
            Glide.with(binding.root)
                .load(picture.localPath)
                .into(binding.image)

            // The listener is set again on every bind, so a recycled holder reports the picture it
            // shows now, not the one it showed before.
            itemView.setOnClickListener { viewModel.selectPicture(picture) }
        }
    }

    override fun getItemCount(): Int {
        return pictures.size
    }
}

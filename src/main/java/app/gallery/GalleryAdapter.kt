/*
 * Shows full-size gallery pictures in a RecyclerView. setPictures replaces the adapter's own list
 * and rebinds every row. Each holder reads its picture by position, loads the image from the
 * picture's local path with Glide and fills an optional caption. The inSheet flag decides whether
 * that caption is set up as a bottom sheet.
 */
package app.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.GalleryItemBinding
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import galsatia.pgs.com.galsatia.model.common.GalleryPicture

class GalleryAdapter(private val inSheet: Boolean = false) : RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>() {

    /**
     * The adapter's own copy of the pictures; setPictures copies the caller's items into it rather
     * than keeping the caller's list.
     */
    private val pictures = mutableListOf<GalleryPicture>()

    fun isInSheet(): Boolean = inSheet

    fun getPicture(position: Int) = pictures[position]

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val binding = GalleryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GalleryViewHolder(binding)
    }

    fun setPictures(list: List<GalleryPicture>) {
        this.pictures.clear()
        this.pictures.addAll(list)
        notifyDataSetChanged()
    }

    inner class GalleryViewHolder(val binding: GalleryItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            val picture = pictures[position]
            Glide.with(binding.root)
                    .load(picture.localPath)
                    .into(binding.image)

            // caption is nullable in the binding, so a layout without it skips all caption
            // handling.
            binding.caption?.let { tv ->
                if (!isInSheet()) {
                    // BottomSheetBehavior.from throws unless the caption's layout params carry a
                    // BottomSheetBehavior, so the non-sheet layout must provide one; the peek
                    // height is applied again on every bind.
                    val behavior = BottomSheetBehavior.from<View>(tv)
                    behavior.setPeekHeight(tv.resources.getDimensionPixelSize(R.dimen.gallery_view_bottom_sheet_peek_height))
                }
                // The caption is hidden for a null or empty headline, so no blank strip is left.
                tv.visibility = if (picture.headline.isNullOrEmpty()) View.GONE else View.VISIBLE
                tv.text = picture.headline
            }
        }
    }

    override fun getItemCount(): Int = pictures.size
}

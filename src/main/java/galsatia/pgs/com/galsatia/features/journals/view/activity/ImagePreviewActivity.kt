/*
 * Shows one image full screen and lets the user share it. The image path travels in the PHOTO_URL
 * extra set by start or its alias open. onCreate reads that extra and loadImage hands it to Glide.
 * The share action reads the same extra again, wraps it as a file Uri and also sends an analytics
 * event, and each resume logs a screen view.
 */
package galsatia.pgs.com.galsatia.features.journals.view.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.binding.ImagePreviewBinding
import app.share.ShareHelper
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import java.io.File
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.model.Itinerary

class ImagePreviewActivity : BaseActivity() {

    private lateinit var binding: ImagePreviewBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImagePreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A null or empty extra leaves the image view as the layout set it, because loadImage
        // returns before making it visible.
        loadImage(intent.getStringExtra(PHOTO_URL))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_black, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the system back button.
                onBackPressed()
                return true
            }
            R.id.action_share -> {
                val path =  intent.getStringExtra(PHOTO_URL)
                with (path) {
                    if (this != null) {
                        val imageUri = Uri.fromFile(File(this))
                        ShareHelper.shareImage(this@ImagePreviewActivity, null, imageUri)
                    }
                }

                // This event is sent even when the extra was null and nothing was shared; the
                // lambda maps the itinerary, possibly null, to its name.
                firebaseManager.sendAnalyticsEvent(
                        R.string.ga_event_category_share,
                        R.string.ga_event_action_share_journal,
                        { itinerary: Itinerary? ->
                            itinerary?.name
                        }
                )
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onResume() {
        super.onResume()
        firebaseManager.logEvent(
                R.string.ga_event_category_screen_view,
                R.string.ga_journal_activity_name,
                null
        )
    }

    private fun loadImage(path: String?) {
        // An empty string is treated like null, so Glide is never called with "".
        if (path.isNullOrEmpty()) return
        binding.imageView.apply {
            Glide.with(this)
                .load(path)
                .dontTransform()
                .into(this)
            visibility = View.VISIBLE
        }
    }

    companion object {

        private const val PHOTO_URL = "PHOTO_URL"

        fun start(context: Context, path: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra(PHOTO_URL, path)
            context.startActivity(intent)
        }

        /**
         * Same as start, under the name some callers use.
         */
        fun open(context: Context, path: String) = start(context, path)
    }

}

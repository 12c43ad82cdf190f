package poidetail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide

/**
 * Detail page of a POI in the map's detail sheet: its image (FILE_URL_KEY, optional) above its
 * description (DESCRIPTION_KEY, optional). A touch hands the page's scroll view to the listener,
 * so the sheet can size and reset it.
 */
class DetailFragment : Fragment() {

    private var clickListener: ((View) -> Unit)? = null

    fun setOnClickListener(listener: (View) -> Unit) {
        clickListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_poi_detail, container, false)
        val image = view.findViewById<ImageView>(R.id.poi_detail_image)
        val imageUrl = arguments?.getString(FILE_URL_KEY)
        if (imageUrl.isNullOrEmpty()) {
            image.visibility = View.GONE
        } else {
            Glide.with(this).load(imageUrl).into(image)
        }
        val description = arguments?.getString(DESCRIPTION_KEY)
        view.findViewById<TextView>(R.id.poi_detail_description).apply {
            text = description.orEmpty()
            visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val scrollView = view.findViewById<View>(R.id.nestedScrollView)
        scrollView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) clickListener?.invoke(scrollView)
            false
        }
        return view
    }

    companion object {
        const val FILE_URL_KEY = "FILE_URL_KEY"
        const val DESCRIPTION_KEY = "DESCRIPTION_KEY"
    }
}

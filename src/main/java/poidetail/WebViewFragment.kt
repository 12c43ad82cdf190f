package poidetail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.appex.oliverstravels.R

/**
 * Web page of a POI (WEBPAGE_URL_KEY) in the map's detail sheet; links open inside the page. A
 * touch hands the web view to the listener, so the sheet can size and reset it.
 */
class WebViewFragment : Fragment() {

    private var clickListener: ((View) -> Unit)? = null

    fun setOnClickListener(listener: (View) -> Unit) {
        clickListener = listener
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_poi_webview, container, false)
        val webView = view.findViewById<WebView>(R.id.poi_detail_webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        arguments?.getString(WEBPAGE_URL_KEY)?.let { webView.loadUrl(it) }
        webView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) clickListener?.invoke(webView)
            false
        }
        return view
    }

    override fun onDestroyView() {
        view?.findViewById<WebView>(R.id.poi_detail_webview)?.destroy()
        super.onDestroyView()
    }

    companion object {
        const val WEBPAGE_URL_KEY = "WEBPAGE_URL_KEY"
    }
}

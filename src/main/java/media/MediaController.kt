package media

import android.content.Context

/**
 * Video controls of the detail screens: the platform controller that also tells its [callback]
 * when the controls appear and disappear (the screens show their fullscreen button meanwhile).
 */
class MediaController(context: Context) : android.widget.MediaController(context) {

    interface Callback {
        fun onShow()
        fun onHide()
    }

    var callback: Callback? = null

    override fun show(timeout: Int) {
        super.show(timeout)
        callback?.onShow()
    }

    override fun hide() {
        super.hide()
        callback?.onHide()
    }

    /** Detaches the callback and hides the controls; called when the video view goes away. */
    fun release() {
        callback = null
        hide()
    }
}

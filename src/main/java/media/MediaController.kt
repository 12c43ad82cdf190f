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

    @set:JvmName("assignCallback")
    var callback: Callback? = null

    /** Same as assigning [callback] (the screens use both forms). */
    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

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

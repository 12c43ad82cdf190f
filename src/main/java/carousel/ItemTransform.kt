package carousel

import android.view.View

/**
 * Scale and translation an ItemTransformer gives one carousel item.
 */
data class ItemTransform(
    val scaleX: Float,
    val scaleY: Float,
    val translationX: Float,
    val translationY: Float
) {
    fun applyTo(view: View) {
        view.scaleX = scaleX
        view.scaleY = scaleY
        view.translationX = translationX
        view.translationY = translationY
    }
}

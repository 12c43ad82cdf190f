package carousel

import android.view.View

/**
 * Computes how a carousel item is scaled and moved for its scroll position.
 */
interface ItemTransformer {

	/**
	 * Zero means the item is centered; the sign gives its side.
	 */
	fun transformItem(child: View, fraction: Float): ItemTransform

}

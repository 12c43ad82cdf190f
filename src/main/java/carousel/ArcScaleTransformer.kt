package carousel

import android.view.View

/**
 * Looks like the item is riding an arc around the recycler view's center.
 */
class ArcScaleTransformer : ItemTransformer {

	/**
	 * At fraction 0, atan(1) is π/4, so unitScale is 0.5 and scale is exactly 1.
	 */
	override fun transformItem(child: View, fraction: Float): ItemTransform {
		// 1 at the center, growing with the distance from it
		val squish = 1.0 + Math.abs(fraction)

		// now between 0 and 1.
		val unitScale: Double = -StrictMath.atan(squish) * 2 / Math.PI + 1

		// full size at the center, shrinking with the distance from it
		val scale = (unitScale * 2).toFloat()

		val height = child.measuredHeight
		// Half the height lost to scaling, signed by side: height 200 at scale 0.5 moves 50.
		val translationY = (height * (1 - scale)) / 2.0f

		return ItemTransform(
			scaleX = scale,
			scaleY = scale,
			translationX = 0f,
			translationY = Math.signum(fraction) * translationY)
	}

}

/*
 * Draws the input unchanged onto a same-sized bitmap from Glide's pool and covers it with one
 * translucent black fill; the fixed ID gives the disk-cache key, equals and hashCode.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that darkens a (background) picture with a translucent black layer, so
 * white text stays readable on it.
 */
object BrightnessTransformation : BitmapTransformation() {
    private const val ID = "app.image.BrightnessTransformation.1"
    private val ID_BYTES = ID.toByteArray(Key.CHARSET)

    /** Opacity of the black layer, 0..255. */
    private const val DARKEN_ALPHA = 0x66

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // getConfig can return null; ARGB_8888 is the fallback.
        val config = toTransform.config ?: Bitmap.Config.ARGB_8888
        // The input bitmap is left to Glide; the result is a separate pool bitmap.
        val result = pool.get(width, height, config)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        // drawColor blends over what is drawn, so each channel keeps 153/255 of its value: white
        // 255 becomes 153.
        canvas.drawColor(Color.argb(DARKEN_ALPHA, 0, 0, 0))
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun equals(other: Any?) = other is BrightnessTransformation

    override fun hashCode() = ID.hashCode()
}

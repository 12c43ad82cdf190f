/*
 * A single stateless object serves every request, so equals, hashCode and the disk-cache key all
 * come from the fixed ID. The blur works on an int ARGB array of the shrunk bitmap and alternates
 * between two arrays on each pass. Only intermediate bitmaps that this code made itself are
 * recycled, never the input.
 */
package app.image

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that blurs a (background) picture: the bitmap is shrunk by [SAMPLING],
 * box-blurred three times (close to a gaussian blur) and scaled back to its size.
 */
object BlurTransformation : BitmapTransformation() {
    /**
     * Changing this string changes the cache key, so results cached under the old one are no
     * longer reused.
     */
    private const val ID = "app.image.BlurTransformation.1"
    private val ID_BYTES = ID.toByteArray(Key.CHARSET)

    private const val SAMPLING = 8
    private const val RADIUS = 3
    private const val PASSES = 3

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Integer division gives 0 for a side under 8 px, and a bitmap cannot be 0 wide; for
        // example, 5x400 becomes 1x50.
        val smallWidth = (width / SAMPLING).coerceAtLeast(1)
        val smallHeight = (height / SAMPLING).coerceAtLeast(1)
        val small = Bitmap.createScaledBitmap(toTransform, smallWidth, smallHeight, true)

        val pixels = IntArray(smallWidth * smallHeight)
        small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight)
        val buffer = IntArray(pixels.size)
        // Each pass reads pixels into buffer across rows, then buffer back into pixels down
        // columns, so the final result is always in pixels.
        repeat(PASSES) {
            boxBlurHorizontal(pixels, buffer, smallWidth, smallHeight)
            boxBlurVertical(buffer, pixels, smallWidth, smallHeight)
        }
        // setPixels needs a mutable bitmap, and createScaledBitmap may return the input itself,
        // which must not be overwritten.
        val blurredSmall = if (small.isMutable && small !== toTransform) small
        else small.copy(Bitmap.Config.ARGB_8888, true)
        blurredSmall.setPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight)

        val result = Bitmap.createScaledBitmap(blurredSmall, width, height, true)
        if (blurredSmall !== result && blurredSmall !== toTransform) blurredSmall.recycle()
        if (small !== blurredSmall && small !== toTransform && small !== result) small.recycle()
        return result
    }

    private fun boxBlurHorizontal(src: IntArray, dst: IntArray, width: Int, height: Int) {
        for (y in 0 until height) {
            val row = y * width
            for (x in 0 until width) {
                dst[row + x] = average(src, row, x, width, 1)
            }
        }
    }

    private fun boxBlurVertical(src: IntArray, dst: IntArray, width: Int, height: Int) {
        for (x in 0 until width) {
            for (y in 0 until height) {
                dst[y * width + x] = average(src, x, y, height, width)
            }
        }
    }

    /** Mean colour of the pixels within RADIUS of index [pos] along a line of [length] pixels. */
    private fun average(src: IntArray, start: Int, pos: Int, length: Int, step: Int): Int {
        var a = 0
        var r = 0
        var g = 0
        var b = 0
        var count = 0
        // The window is clipped at the line ends: position 0 averages 4 pixels (0..3), while a
        // pixel in the middle averages 7.
        val from = (pos - RADIUS).coerceAtLeast(0)
        val to = (pos + RADIUS).coerceAtMost(length - 1)
        for (i in from..to) {
            val c = src[start + i * step]
            // ushr keeps alpha unsigned, in 0..255; shr would make opaque pixels negative.
            a += c ushr 24
            r += (c shr 16) and 0xFF
            g += (c shr 8) and 0xFF
            b += c and 0xFF
            count++
        }
        return ((a / count) shl 24) or ((r / count) shl 16) or ((g / count) shl 8) or (b / count)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun equals(other: Any?) = other is BlurTransformation

    override fun hashCode() = ID.hashCode()
}

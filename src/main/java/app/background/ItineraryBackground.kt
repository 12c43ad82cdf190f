package app.background

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import effects.BlurOverlayTransformation
import effects.BlurTransformation
import r9.m_2
import r9.p_2
import r9.t_2
import resource.Resource
import v2.e_2
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.io.File

class ItineraryBackground(
    val itineraryId: Long,
    private var dailyId: Long,
    private val db: AppDatabase
) {

    /**
     * Holds the background asset after the first lookup so later calls skip the database;
     * setDailyId clears it when the daily id changes.
     */
    private val data = AssetHolder()

    fun backgroundSource(blur: Boolean, context: Context): m_2<RequestBuilder<Drawable>> {
        return if (data.getBackgroundAsset() == null) {
            db.assetDao.getAssetByType(itineraryId, "ITINERARY_BACKGROUND_IMAGE")
                .z()
                .flatMap { assetResource ->
                    loadBackground(blur, context, assetResource)
                }
        } else {
            val filePath = data.getBackgroundAsset()!!.localPath
            m_2.just(loadImage(filePath, blur, context))
        }
    }

    fun loadLogoAsset(): t_2<Resource<Asset>> =
        db.assetDao.getAssetByType(itineraryId, "ITINERARY_LOGO_IMAGE")

    /**
     * With no asset value this ends in an IllegalStateException error carrying the itinerary id;
     * with one, the asset is remembered before its request is built.
     */
    private fun loadBackground(
        blur: Boolean,
        context: Context,
        assetResource: Resource<Asset>
    ): p_2<RequestBuilder<Drawable>> {
        val asset = assetResource.value
        return if (asset != null) {
            // Remembering the asset here means later backgroundSource calls use its local path
            // directly.
            data.setAsset(asset)
            val thumbnailFilePath = asset.localPath
            m_2.just(loadImage(thumbnailFilePath, blur, context))
        } else {
            null
        } ?: m_2.error(IllegalStateException("No background asset found: $itineraryId, ${assetResource.value}"))

    }

    private fun loadImage(thumbnailFilePath: String, blur: Boolean, context: Context): RequestBuilder<Drawable> {
        val request = e3.d_2()
        if (blur) {
            request.m0(e_2(), BlurTransformation, BlurOverlayTransformation)
        } else {
            request.k0(e_2())
        }

        val options = request.g()
            .Y(Priority.IMMEDIATE)
            .g0(true)
            .e0(cacheKey(blur))

        return Glide.with(context)
            .load(File(thumbnailFilePath))
            .apply(options)
            .C0(BackgroundLoadListener())
    }

    // The signature keeps blurred and plain backgrounds of each itinerary and daily id apart in the cache
    private fun cacheKey(blur: Boolean): m2.b_2 {
        // For itinerary 12 and daily id 3 this gives "BLUR_BACKGROUND#12#3" or "BACKGROUND#12#3".
        val key = if (blur) {
            "BLUR_BACKGROUND#$itineraryId#$dailyId"
        } else {
            "BACKGROUND#$itineraryId#$dailyId"
        }
        LogUtils.logDebug(ItineraryBackground::class.java, key)
        return h3.d_2(key)
    }

    // Another daily id drops the remembered background asset
    fun setDailyId(dailyId: Long) {
        if (this.dailyId != dailyId) {
            data.setAsset(null)
        }
        this.dailyId = dailyId
    }

    /**
     * Each get and set is synchronized on its own; a get followed by a set is not atomic as a
     * pair.
     */
    class AssetHolder {
        private var asset: Asset? = null

        @Synchronized
        fun getBackgroundAsset(): Asset? {
            return asset
        }

        @Synchronized
        fun setAsset(asset: Asset?) {
            this.asset = asset
        }

    }

    /**
     * Load results are only logged; both callbacks return false and do nothing else.
     */
    class BackgroundLoadListener : e3.c_2<Drawable> {

        override fun e(resource: Drawable?, model: Any?, target: f3.i_2<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun i(e: GlideException?, model: Any?, target: f3.i_2<Drawable>?, isFirstResource: Boolean): Boolean {
            if (e != null) {
                LogUtils.logThrowable(e)
            } else {
                // A failure without an exception still logs one, so it leaves a trace.
                LogUtils.logThrowable(Exception("background image load exception"))

            }
            return false
        }

    }
}

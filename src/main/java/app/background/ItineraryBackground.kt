/*
 * Builds Glide image requests for an itinerary's background, keeping the background Asset found in
 * the database in a synchronized holder so later calls skip the query. backgroundSource checks the
 * holder first. On a miss it queries assetDao by type, stores the found asset and emits one
 * request builder. loadImage crops, optionally blurs and darkens, bypasses the memory cache and
 * signs the request by itinerary, daily id and blur. setDailyId empties the holder when the daily
 * id changes, so the next backgroundSource call queries the database again.
 */
package app.background

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import app.image.BlurTransformation
import app.image.BrightnessTransformation
import app.resource.Resource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.io.File

class ItineraryBackground(
    val itineraryId: Long,
    private var dailyId: Long,
    private val db: AppDatabase
) {

    private val data = AssetHolder()

    /**
     * The held asset wins over the database. With none held, the single database result becomes
     * one emission. The returned RequestBuilder loads nothing until the caller passes it a target
     * with into().
     */
    fun backgroundSource(blur: Boolean, context: Context): Observable<RequestBuilder<Drawable>> {
        return if (data.getBackgroundAsset() == null) {
            db.assetDao.observeOptionalByType(itineraryId, "ITINERARY_BACKGROUND_IMAGE")
                .toObservable()
                .flatMap { assetResource ->
                    loadBackground(blur, context, assetResource)
                }
        } else {
            val filePath = data.getBackgroundAsset()!!.localPath
            Observable.just(loadImage(filePath, blur, context))
        }
    }

    /**
     * The logo is queried on every call and is never kept in the holder.
     */
    fun loadLogoAsset(): Single<Resource<Asset>> =
        db.assetDao.observeOptionalByType(itineraryId, "ITINERARY_LOGO_IMAGE")

    private fun loadBackground(
        blur: Boolean,
        context: Context,
        assetResource: Resource<Asset>
    ): ObservableSource<RequestBuilder<Drawable>> {
        // A found asset is stored so later backgroundSource calls reuse it. A Resource without a
        // value becomes an error emission naming the itinerary id, so subscribers get onError
        // instead of no item.
        val asset = assetResource.value
        return if (asset != null) {
            data.setAsset(asset)
            val thumbnailFilePath = asset.localPath
            Observable.just(loadImage(thumbnailFilePath, blur, context))
        } else {
            null
        } ?: Observable.error(IllegalStateException("No background asset found: $itineraryId, ${assetResource.value}"))

    }

    private fun loadImage(thumbnailFilePath: String, blur: Boolean, context: Context): RequestBuilder<Drawable> {
        val request = RequestOptions()
        // RequestOptions setters update this same instance, so the chain below still carries the
        // chosen transforms. They run in the given order, so blur and brightness work on the
        // already cropped image.
        if (blur) {
            request.transform(CenterCrop(), BlurTransformation, BrightnessTransformation)
        } else {
            request.transform(CenterCrop())
        }

        // Skipping the memory cache makes every request decode again, while the signature
        // separates disk cache entries.
        val options = request.dontAnimate()
            .priority(Priority.IMMEDIATE)
            .skipMemoryCache(true)
            .signature(cacheKey(blur))

        return Glide.with(context)
            .load(File(thumbnailFilePath))
            .apply(options)
            .listener(BackgroundLoadListener())
    }

    // The signature keeps blurred and plain backgrounds of each itinerary and daily id apart in the cache
    private fun cacheKey(blur: Boolean): Key {
        // For example, itinerary 7, daily 3 and blur give "BLUR_BACKGROUND#7#3", and without blur
        // "BACKGROUND#7#3".
        val key = if (blur) {
            "BLUR_BACKGROUND#$itineraryId#$dailyId"
        } else {
            "BACKGROUND#$itineraryId#$dailyId"
        }
        LogUtils.logDebug(ItineraryBackground::class.java, key)
        return ObjectKey(key)
    }

    // The remembered background asset takes the new update time
    fun setLastUpdate(lastUpdate: Long) {
        // Does nothing when no asset is held yet.
        data.getBackgroundAsset()?.setLastUpdate(lastUpdate)
    }

    // Another daily id drops the remembered background asset
    fun setDailyId(dailyId: Long) {
        // Moving from daily 3 to 3 keeps the held asset, while 3 to 4 clears it. The id is stored
        // afterwards, so later cache keys use the new value.
        if (this.dailyId != dailyId) {
            data.setAsset(null)
        }
        this.dailyId = dailyId
    }

    /**
     * Each get or set takes the lock on its own, so values written on Rx threads are seen on the
     * main thread. A check followed by a get is not one atomic step.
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
     * Both callbacks return false, so Glide goes on with its normal handling of the target after
     * this listener has run.
     */
    class BackgroundLoadListener : RequestListener<Drawable> {

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            if (e != null) {
                LogUtils.logThrowable(e)
            } else {
                // A failure without an exception is still logged, using a generic one.
                LogUtils.logThrowable(Exception("background image load exception"))

            }
            return false
        }

    }
}

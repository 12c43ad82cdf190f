/*
 * Stores an itinerary's vouchers together with their background-image and video assets and their
 * menu buttons, reusing ItemSync for the button work. Server responses become Voucher and Button
 * models through buildVouchers and buildButtons. syncVouchers inserts them outright, whereas
 * updateVouchers deletes what vanished and syncs the rest. The load methods read vouchers, their
 * assets and their button assets back, and the Single variants defer the same work until
 * subscription.
 */
package app.itinerary4

import javax.inject.Inject
import javax.inject.Singleton

import app.itinerary2.VoucherItem
import io.reactivex.Single
import app.storage.MapFilePaths
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.com.galsatia.components.database.dao.FileAssetDao.FileAssetType
import galsatia.pgs.com.galsatia.components.network.model.vouchers.VouchersResponse
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button
import galsatia.pgs.com.galsatia.model.vouchers.Voucher

@Singleton
class VoucherSync @Inject constructor(

  db: AppDatabase,

  private val fileUtils: MapFilePaths,

  firebaseManager: FirebaseManager
) : ItemSync(db, firebaseManager) {

  /**
   * A public handle on the same database instance that ItemSync holds privately.
   */
  val database = db

  /**
   * Mirrors syncButton: a new id is inserted, and a changed lastUpdate replaces the changed
   * assets. An unchanged voucher only refreshes the URLs of its assets whose localPath is empty.
   */
  private fun syncVoucher(voucher: Voucher) {
    if (!database.voucherDao.idExists(voucher.id)) insertVoucher(voucher)
    else {
      val currentVoucher = database.voucherDao.queryForId(voucher.id)
      if (voucher.lastUpdate != currentVoucher.lastUpdate) updateVoucherAssets(currentVoucher, voucher)
      else database.voucherDao.getAssets(voucher.id).filter { it.localPath.isEmpty() }.forEach {
        updateAssetPath(voucher.backgroundImage, voucher.video, it)
      }
    }
  }

  fun createVouchers(list: List<VouchersResponse>, itineraryId: Long) = syncVouchersSingle(list, itineraryId)

  fun syncVouchersSingle(list: List<VouchersResponse>, itineraryId: Long) = Single.fromCallable {
    syncVouchers(list, itineraryId)
  }

  /**
   * Inserts every voucher and button without checking for existing rows; an empty list writes
   * nothing.
   */
  fun syncVouchers(list: List<VouchersResponse>, itineraryId: Long) {
    if (list.isNotEmpty()) {
      buildVouchers(list, itineraryId).forEach { insertVoucher(it) }
      buildButtons(list).forEach { saveButton(it) }
    }
  }

  /**
   * hasImage and hasVideo follow the voucher's own URL fields. imagePath is empty when there is no
   * BACKGROUND_IMAGE asset or it has no local path.
   */
  fun loadItems(itineraryId: Long) = database
      .voucherDao
      .getByItinerary(itineraryId)
      .map { voucher ->
        val item = voucher.toItem()
        voucher.backgroundImage?.let {
          val backgroundImageFileAsset = loadBackgroundImage(voucher.id)
          item.hasImage = true
          item.imagePath = backgroundImageFileAsset?.localPath.orEmpty()
        }
        item.hasVideo = voucher.video != null
        item
      }

  fun loadItemsSingle(itineraryId: Long) = Single.fromCallable { loadItems(itineraryId) }

  fun updateVouchersSingle(list: List<VouchersResponse>, itineraryId: Long) = Single.fromCallable {
    updateVouchers(list, itineraryId)
  }

  /**
   * Buttons are reconciled before vouchers. Vouchers missing from the response are then deleted
   * and the rest synced. Example: stored vouchers 1,2,3 and a response of 2,3,4 delete 1, sync 2
   * and 3, and insert 4. An empty list changes nothing.
   */
  fun updateVouchers(list: List<VouchersResponse>, itineraryId: Long) {
    if (list.isNotEmpty()) {
      val buttons = buildButtons(list)

      deleteStaleButtons(
          database.buttonDao.getButtonsByOwner(itineraryId, "voucher"),
          buttons
      )

      buttons.forEach { syncButton(it) }

      val vouchers = buildVouchers(list, itineraryId)

      deleteMissingVouchers(
          database.voucherDao.getByItinerary(itineraryId),
          vouchers
      )

      vouchers.forEach { syncVoucher(it) }
    }
  }

  private fun loadBackgroundImage(vouchersId: Long) =
      database.voucherDao.getFirstAssetOfType(vouchersId, "BACKGROUND_IMAGE")

  fun loadAssets(itineraryId: Long) = loadVoucherAssets(itineraryId) + loadButtonAssets(itineraryId)

  /**
   * Walks the vouchers, then each voucher's buttons, then each button's assets, at one query per
   * voucher and per button.
   */
  private fun loadButtonAssets(itineraryId: Long): List<FileAsset> {
    val vouchers = database.voucherDao.getByItinerary(itineraryId)

    val buttons = ArrayList<Button>()
    for (voucher in vouchers) {
      buttons.addAll(database.buttonDao.getButtonsForOwner(voucher.id, "voucher"))
    }
    val fileAssets = ArrayList<FileAsset>()
    for (button in buttons) {
      fileAssets.addAll(database.fileAssetDao.getAssetsForButton(button.id))
    }
    return fileAssets
  }

  private fun loadVoucherAssets(itineraryId: Long) = database
      .voucherDao
      .getByItinerary(itineraryId)
      .fold(ArrayList<FileAsset>()) { fileAssets, voucher ->
        fileAssets.addAll(database.voucherDao.getAssets(voucher.id))
        fileAssets
      }

  /**
   * Unlike loadAssets, this takes only each voucher's BACKGROUND_IMAGE assets and no videos, then
   * adds every button asset.
   */
  fun loadAllAssets(itineraryId: Long) = database
      .voucherDao
      .getByItinerary(itineraryId)
      .fold(ArrayList<FileAsset>()) { fileAssets, voucher ->
        fileAssets.addAll(
            database.voucherDao.getAssetsOfType(
                voucher.id,
                "BACKGROUND_IMAGE"
            )
        )
        fileAssets
      } +
      loadButtonAssets(itineraryId)

  /**
   * zipWith combines the two results once both succeed. Here the flags come from the linked asset
   * types, not the voucher's fields as in loadItems.
   */
  fun observeItem(id: Long): Single<VoucherItem> {
    return database.voucherDao.observeById(id)
        .zipWith(database.fileAssetDao.observeLinkedAssets(id, FileAssetType.VOUCHER)) { voucher, assets ->
          val item = voucher.toItem()
          item.hasImage = assets.any { it.type == "BACKGROUND_IMAGE" }
          item.hasVideo = assets.any { it.type == "VIDEO" }
          item
        }
  }

  /**
   * Uses the same create-then-link order as insertButtonAttachment, since the link needs the new
   * asset's id.
   */
  private fun insertVoucherAsset(voucherId: Long, s3Path: String, type: String) {
    val fileAsset = FileAsset(url = s3Path, type = type)
    database.fileAssetDao.create(fileAsset)
    database.voucherDao.linkAsset(voucherId, fileAsset.id)
  }

  private fun insertVoucher(voucher: Voucher): Voucher {
    database.voucherDao.create(voucher)
    voucher.backgroundImage?.let { insertVoucherAsset(voucher.id, it, "BACKGROUND_IMAGE") }
    voucher.video?.let { insertVoucherAsset(voucher.id, it, "VIDEO") }
    return voucher
  }

  /**
   * An asset kind is touched only if its URL changed: all assets of that type are deleted, then
   * one is inserted if the new URL is non-null. Example: a video changed to null deletes the VIDEO
   * assets and adds none. The voucher row is updated last.
   */
  private fun updateVoucherAssets(old: Voucher, new: Voucher) {
    if (old.video != new.video) {
      deleteVoucherAssets(new.id, "VIDEO")
      new.video?.let { insertVoucherAsset(new.id, it, "VIDEO") }
    }
    if (old.backgroundImage != new.backgroundImage) {
      deleteVoucherAssets(new.id, "BACKGROUND_IMAGE")
      new.backgroundImage?.let { insertVoucherAsset(new.id, it, "BACKGROUND_IMAGE") }
    }
    database.voucherDao.update(new)
  }

  /**
   * Deletes stored vouchers whose id is missing from the new list.
   */
  private fun deleteMissingVouchers(oldVouchers: List<Voucher>, newVouchers: List<Voucher>) {
    val vouchersToDelete = oldVouchers.filter { old ->
      newVouchers.none { old.id == it.id }
    }
    vouchersToDelete.forEach { database.voucherDao.deleteById(it.id) }
  }

  private fun deleteVoucherAssets(voucherId: Long, type: String) =
      database.voucherDao.deleteAssetsOfType(voucherId, type)

  fun findBackgroundImage(id: Long) = database.voucherDao.findBackgroundImage(id)

  /**
   * position is the index in the response list, so the third entry gets 2.
   */
  fun buildVouchers(list: List<VouchersResponse>, itineraryId: Long) =
      list.mapIndexed { index, item ->
        Voucher(
            id = item.id, title = item.title, description = item.description,
            lastUpdate = item.lastUpdate, itineraryId = itineraryId,
            position = index, backgroundImage = item.backgroundImage, video = item.video
        )
      }

  /**
   * Each menu item is matched against the response's buttons by id, and every match yields one
   * Button owned by the voucher. Label, segue and icon come from the menu item; lastUpdate and the
   * attachment URLs come from the response button. Menu items without a matching button yield
   * nothing.
   */
  fun buildButtons(list: List<VouchersResponse>) = list
      .fold(ArrayList<Button>()) { buttons, voucherRes ->
        voucherRes.menu.orEmpty().forEach { menuItem ->
          voucherRes.buttons.orEmpty().map { button ->
            if (button.id == menuItem.menuItemId)
              buttons.add(
                  Button(
                      id = menuItem.menuItemId!!,
                      label = menuItem.getLabel(),
                      segue = menuItem.getSegue(),
                      lastUpdate = button.lastUpdate,
                      iconPath = fileUtils.getPoiIconPath(menuItem.iconUrl),
                      fileUrl = button.attachment?.fileUrl(),
                      webpageUrl = button.attachment?.webpageUrl(),
                      type = "voucher",
                      ownerId = voucherRes.id
                  )
              )
          }
        }
        buttons
      }

}

/*
 * Copies a voucher's id, title, itinerary id and description into a list item.
 */
package app.itinerary4

import app.itinerary2.VoucherItem
import galsatia.pgs.com.galsatia.model.vouchers.Voucher

fun Voucher.toItem() = VoucherItem(

    id = id, title = title, itineraryId = itineraryId, description = description
)

package app.itinerary4

import app.itinerary2.DirectoryItem
import galsatia.pgs.com.galsatia.model.directory.Directory

/**
 * Maps a [Directory] model object into its corresponding [DirectoryItem] representation.
 */
fun Directory.toDirectoryItem() = DirectoryItem(
    id = id,
    title = title,
    itineraryId = itineraryId,
    description = description,
    isDetail = entryType == "details",
    parentId = parentId ?: -1L
)

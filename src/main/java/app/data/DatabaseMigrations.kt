/*
 * Defines the Room schema upgrades from version 1 to 2 and from 2 to 3 as Migration objects. When
 * Room opens a version 1 database, it runs both of them in order.
 */
package app.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val migration1To2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing rows get itineraryId -1, because a NOT NULL column added to a table that
        // already has rows needs a default.
        database.execSQL("ALTER TABLE donotdisturbs ADD COLUMN itineraryId INTEGER NOT NULL DEFAULT '-1'")
    }
}

val migration2To3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `DbNestedItinerary` (`locationId` INTEGER NOT NULL, `itineraryId` INTEGER NOT NULL, `nestedItineraryId` INTEGER NOT NULL, `shortDescription` TEXT, `longDescription` TEXT, `displayBookNow` INTEGER, PRIMARY KEY(`locationId`))")
        database.execSQL("CREATE TABLE IF NOT EXISTS `DbFeature` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `backendId` INTEGER NOT NULL, `itineraryId` INTEGER NOT NULL, `iconId` INTEGER NOT NULL, `name` TEXT NOT NULL, `isFeatured` INTEGER NOT NULL, `groupName` TEXT NOT NULL)")
        // The new name column is nullable, so existing operator rows read back as null.
        database.execSQL("ALTER TABLE operator_info ADD COLUMN name TEXT")
    }
}

/** The migrations under the names DatabaseModule uses. */
object DatabaseMigrations {
    @JvmField val MIGRATION_1_2: Migration = migration1To2
    @JvmField val MIGRATION_2_3: Migration = migration2To3
}

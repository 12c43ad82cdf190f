/*
 * Dagger module that supplies two database handles: a singleton Room database stored in
 * "Travel.db" and an AppDatabase obtained from its own getInstance.
 */
package app.di

import android.content.Context

import androidx.room.Room

import app.data.DatabaseMigrations

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase

@Module
class DatabaseModule {
    @Singleton
    @Provides
    fun provideDatabase(applicationContext: Context): GalsatiaDatabase {
        return Room.databaseBuilder(
            applicationContext,
            GalsatiaDatabase::class.java,
            "Travel.db"
        )
            .addMigrations(DatabaseMigrations.MIGRATION_1_2,
                DatabaseMigrations.MIGRATION_2_3)
            .build()
    }

    /**
     * Unscoped, so every injection calls getInstance again.
     */
    @Provides
    fun provideLocalStore(applicationContext: Context): AppDatabase {
        return AppDatabase.getInstance(applicationContext)
    }
}

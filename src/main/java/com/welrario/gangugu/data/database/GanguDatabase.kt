/*
 * Declares the Room database for the app's nine entity tables at schema version 8, with Converters
 * registered so list fields map to text columns. Room generates the implementation, and each
 * abstract method returns the DAO for one table. Any schema change needs the version raised and a
 * Migration from the prior version, as MIGRATION_7_8 supplies for 7 to 8. With exportSchema false,
 * no schema file is written for the build.
 */
package com.welrario.gangugu.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.welrario.gangugu.data.dao.FavoriteGroupDao
import com.welrario.gangugu.data.dao.MatchHistoryDao
import com.welrario.gangugu.data.dao.PendingServerOpDao
import com.welrario.gangugu.data.dao.UserMoveDao
import com.welrario.gangugu.data.dao.UserPerformanceDao
import com.welrario.gangugu.data.dao.UserProfileDao
import com.welrario.gangugu.data.dao.UserSettingsDao
import com.welrario.gangugu.data.dao.UserStoreDao
import com.welrario.gangugu.data.dao.UserWalletDao
import com.welrario.gangugu.data.entity.FavoriteGroupEntity
import com.welrario.gangugu.data.entity.MatchHistoryEntity
import com.welrario.gangugu.data.entity.PendingServerOpEntity
import com.welrario.gangugu.data.entity.UserMoveStat
import com.welrario.gangugu.data.entity.UserPerformanceEntity
import com.welrario.gangugu.data.entity.UserProfileEntity
import com.welrario.gangugu.data.entity.UserSettingsEntity
import com.welrario.gangugu.data.entity.UserStoreEntity
import com.welrario.gangugu.data.entity.UserWalletEntity

/**
 * Main Room database
 */
@Database(
    entities = [
        UserProfileEntity::class,
        UserWalletEntity::class,
        MatchHistoryEntity::class,
        FavoriteGroupEntity::class,
        PendingServerOpEntity::class,
        UserSettingsEntity::class,
        UserStoreEntity::class,
        UserMoveStat::class,
        UserPerformanceEntity::class
    ],
    version = 8,
    exportSchema = false
)
/**
 * Applies the list-to-text conversion to every entity in this database, such as the players list
 * in FavoriteGroupEntity.
 */
@TypeConverters(Converters::class)
abstract class GanguDatabase : RoomDatabase() {
    abstract fun userProfileDao(): UserProfileDao
    abstract fun userWalletDao(): UserWalletDao
    abstract fun matchHistoryDao(): MatchHistoryDao
    abstract fun favoriteGroupDao(): FavoriteGroupDao
    /**
     * Serves PendingServerOpEntity rows, the changes still waiting to be synced to the server.
     */
    abstract fun pendingServerOpDao(): PendingServerOpDao
    abstract fun userSettingsDao(): UserSettingsDao
    abstract fun userStoreDao(): UserStoreDao
    abstract fun userMoveDao(): UserMoveDao
    abstract fun userPerformanceDao(): UserPerformanceDao
}

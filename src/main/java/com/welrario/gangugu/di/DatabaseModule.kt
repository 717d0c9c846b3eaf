/*
 * Builds the app's one Room database and hands each of its DAOs to Hilt as singletons. The
 * database is opened with migrations registered from schema 1 through 8, so existing installs
 * upgrade step by step. Each DAO provider asks the shared GanguDatabase instance for its DAO, so
 * every injected DAO works on the same database.
 */
package com.welrario.gangugu.di

import android.content.Context
import androidx.room.Room
import com.welrario.gangugu.data.dao.FavoriteGroupDao
import com.welrario.gangugu.data.dao.MatchHistoryDao
import com.welrario.gangugu.data.dao.PendingServerOpDao
import com.welrario.gangugu.data.dao.UserMoveDao
import com.welrario.gangugu.data.dao.UserPerformanceDao
import com.welrario.gangugu.data.dao.UserProfileDao
import com.welrario.gangugu.data.dao.UserSettingsDao
import com.welrario.gangugu.data.dao.UserStoreDao
import com.welrario.gangugu.data.dao.UserWalletDao
import com.welrario.gangugu.data.database.GanguDatabase
import com.welrario.gangugu.data.database.MIGRATION_7_8
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideGanguDatabase(
        @ApplicationContext context: Context
    ): GanguDatabase {
        // Room applies these in sequence from the installed version; an install at version 3, for
        // example, runs 3→4, then 4→5 and onward. No destructive fallback is set, so a version
        // with no registered path makes Room throw when the database opens instead of wiping data.
        return Room.databaseBuilder(
            context,
            GanguDatabase::class.java,
            "gangugu_database"
        )
            .addMigrations(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8
            )
            .build()
    }

    /**
     * The singleton scope only caches the lookup; the DAO always comes from the one database
     * provided above.
     */
    @Provides
    @Singleton
    fun provideUserMoveDao(
        database: GanguDatabase
    ): UserMoveDao {
        return database.userMoveDao()
    }

    @Provides
    @Singleton
    fun provideUserProfileDao(
        database: GanguDatabase
    ): UserProfileDao {
        return database.userProfileDao()
    }

    @Provides
    @Singleton
    fun provideUserWalletDao(
        database: GanguDatabase
    ): UserWalletDao {
        return database.userWalletDao()
    }

    @Provides
    @Singleton
    fun provideUserSettingsDao(
        database: GanguDatabase
    ): UserSettingsDao {
        return database.userSettingsDao()
    }

    @Provides
    @Singleton
    fun provideUserStoreDao(
        database: GanguDatabase
    ): UserStoreDao {
        return database.userStoreDao()
    }

    @Provides
    @Singleton
    fun provideUserPerformanceDao(
        database: GanguDatabase
    ): UserPerformanceDao {
        return database.userPerformanceDao()
    }

    @Provides
    @Singleton
    fun provideMatchHistoryDao(
        database: GanguDatabase
    ): MatchHistoryDao {
        return database.matchHistoryDao()
    }

    @Provides
    @Singleton
    fun provideFavoriteGroupDao(
        database: GanguDatabase
    ): FavoriteGroupDao {
        return database.favoriteGroupDao()
    }

    @Provides
    @Singleton
    fun providePendingServerOpDao(
        database: GanguDatabase
    ): PendingServerOpDao {
        return database.pendingServerOpDao()
    }
}

/*
 * Hilt module in the singleton component that builds one Room database and provides its three DAOs
 * from it. Each provider is scoped @Singleton, so every injection point shares the same database
 * and DAO instances.
 */
package com.talnerex.today.di

import android.app.Application
import androidx.room.Room
import com.talnerex.today.data.local.ToDayDatabase
import com.talnerex.today.data.local.dao.GroupDao
import com.talnerex.today.data.local.dao.SharedTaskDao
import com.talnerex.today.data.local.dao.TaskDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * With fallbackToDestructiveMigration, a schema version change that has no matching migration
     * drops and recreates the tables, so locally stored data is lost.
     */
    @Provides
    @Singleton
    fun provideToDayDatabase(app: Application): ToDayDatabase =
        Room.databaseBuilder(app, ToDayDatabase::class.java, ToDayDatabase.DATABASE_NAME)
            .fallbackToDestructiveMigration()
            .build().also {
                // Registers the built database with ToDayDatabase.setInstance before Hilt returns
                // it.
                ToDayDatabase.setInstance(it)
            }

    @Provides
    @Singleton
    fun provideTaskDao(db: ToDayDatabase): TaskDao = db.getTaskDao()

    @Provides
    @Singleton
    fun provideGroupDao(db: ToDayDatabase): GroupDao = db.getGroupDao()

    @Provides
    @Singleton
    fun provideSharedTaskDao(db: ToDayDatabase): SharedTaskDao = db.getSharedTaskDao()
}

/*
 * Room database over the task, group and shared-task tables, holding one registered instance in a
 * volatile companion field that the static close and checkpoint helpers act on; each does nothing
 * until setInstance stores one.
 */
package com.talnerex.today.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.talnerex.today.data.local.dao.GroupDao
import com.talnerex.today.data.local.dao.SharedTaskDao
import com.talnerex.today.data.local.dao.TaskDao
import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.data.local.entity.SharedTaskEntity
import com.talnerex.today.data.local.entity.TaskEntity
import java.io.IOException

@Database(
    entities = [
        TaskEntity::class,
        GroupEntity::class,
        SharedTaskEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class ToDayDatabase : RoomDatabase() {
    abstract fun getTaskDao(): TaskDao
    abstract fun getGroupDao(): GroupDao
    abstract fun getSharedTaskDao(): SharedTaskDao

    companion object {
        const val DATABASE_NAME = "today_db"

        @Volatile
        private var INSTANCE: ToDayDatabase? = null

        fun setInstance(db: ToDayDatabase) {
            INSTANCE = db
        }

        @Throws(IOException::class)
        fun closeInstance() {
            INSTANCE?.close()
            // Cleared so later checkpoints skip the closed instance.
            INSTANCE = null
        }

        fun checkpoint() {
            try {
                // A FULL checkpoint moves write-ahead log pages into the main file; the cursor is
                // closed at once and failures are only printed.
                INSTANCE?.openHelper?.writableDatabase?.query("PRAGMA wal_checkpoint(FULL)")?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

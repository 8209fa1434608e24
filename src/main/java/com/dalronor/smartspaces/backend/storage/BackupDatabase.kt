package com.dalronor.smartspaces.backend.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Reports to the backend kept until the backend has received them. Version 1 held only the open
 * status reports; version 2 added the statistics.
 */
@Database(
    entities = [ActuatorRequest::class, UserDeviceStatistics::class],
    version = 2,
    exportSchema = false
)
abstract class BackupDatabase : RoomDatabase() {

    abstract fun actuatorRequestDao(): ActuatorRequestDao

    abstract fun userDeviceStatisticsDao(): UserDeviceStatisticsDao

    companion object {
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `user_device_statistics` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`user_device_id` TEXT NOT NULL, " +
                        "`statistics` TEXT NOT NULL)"
                )
            }
        }
    }
}

/*
 * Room access to pending statistics reports: insert queues one, getAll reads the queue and delete
 * removes a row.
 */
package com.dalronor.smartspaces.backend.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface UserDeviceStatisticsDao {

    /**
     * Leaving id at 0 lets Room generate the key.
     */
    @Insert
    fun insert(userDeviceStatistics: UserDeviceStatistics)

    /**
     * Oldest first.
     */
    @Query("SELECT * FROM user_device_statistics ORDER BY id")
    fun getAll(): List<UserDeviceStatistics>

    /**
     * Room matches the row to delete by its primary key id.
     */
    @Delete
    fun delete(userDeviceStatistics: UserDeviceStatistics)
}

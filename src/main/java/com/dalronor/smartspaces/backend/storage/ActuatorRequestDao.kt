/*
 * Room access to pending open status reports: insert queues one, getAll reads the queue and delete
 * removes a row.
 */
package com.dalronor.smartspaces.backend.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ActuatorRequestDao {

    /**
     * Leaving id at 0 lets Room generate the key.
     */
    @Insert
    fun insert(actuatorRequest: ActuatorRequest)

    /**
     * Oldest first.
     */
    @Query("SELECT * FROM actuator_request ORDER BY id")
    fun getAll(): List<ActuatorRequest>

    /**
     * Room matches the row to delete by its primary key id.
     */
    @Delete
    fun delete(actuatorRequest: ActuatorRequest)
}

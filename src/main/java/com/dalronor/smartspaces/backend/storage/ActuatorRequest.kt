package com.dalronor.smartspaces.backend.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A BlueID open status report not yet received by the backend; openStatus is its JSON body.
 */
@Entity(tableName = "actuator_request")
data class ActuatorRequest(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long = 0,
    @ColumnInfo(name = "user_device_id") val userDeviceId: String,
    @ColumnInfo(name = "open_status") val openStatus: String
)

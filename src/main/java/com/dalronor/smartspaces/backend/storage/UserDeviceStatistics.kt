package com.dalronor.smartspaces.backend.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Opening statistics not yet received by the backend; statistics is their JSON body.
 */
@Entity(tableName = "user_device_statistics")
data class UserDeviceStatistics(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long = 0,
    @ColumnInfo(name = "user_device_id") val userDeviceId: String,
    @ColumnInfo(name = "statistics") val statistics: String
)

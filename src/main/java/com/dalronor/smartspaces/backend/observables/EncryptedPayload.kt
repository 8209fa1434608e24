/*
 * Holds device id, request id and timestamp as strings, serialized by Gson under snake_case keys.
 */
package com.dalronor.smartspaces.backend.observables

import com.google.gson.annotations.SerializedName

data class EncryptedPayload(
  @SerializedName("mobile_device_id")
  private val deviceId: String,

  @SerializedName("unique_request_id")
  private val requestId: String,

  @SerializedName("timestamp")
  private val timeStamp: String
)

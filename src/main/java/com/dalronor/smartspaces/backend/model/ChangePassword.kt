/*
 * Request body carrying the current and the new password under snake_case JSON names.
 */
package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

class ChangePassword(
    @SerializedName("current_password") val currentPassword: String,
    @SerializedName("new_password") val newPassword: String
)

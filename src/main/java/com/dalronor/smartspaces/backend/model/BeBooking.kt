package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/**
 * A booking of a unit, a JSON:API resource of type "bookings". Times are ISO-8601; id is null
 * when creating one.
 */
data class BeBooking(
    @SerializedName("id") val id: String?,
    @SerializedName("attributes") val attributes: Attributes
) {

    data class Attributes(
        @SerializedName("unit_id") val unitId: String,
        @SerializedName("starts_at") val startsAt: String,
        @SerializedName("ends_at") val endsAt: String?
    )
}

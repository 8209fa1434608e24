package payload

import com.google.gson.annotations.SerializedName

/**
 * A JSON:API document: the primary data, or the errors the server reported instead.
 */
data class Payload<T>(
    @SerializedName("data") val data: T?,
    @SerializedName("errors") val errors: List<Error>? = null
) {

    data class Error(
        @SerializedName("status") val status: String?,
        @SerializedName("title") val title: String?,
        @SerializedName("detail") val detail: String?
    )
}

package com.dalronor.alarms.internal

import org.json.JSONException
import org.json.JSONObject

/**
 * One stored alarm; [index] makes its request code unique among the stored alarms.
 */
internal data class AlarmData(val index: Int, val id: String, val whenInEpochMillis: Long, val data: String) {

    fun serializeToString(): String = JSONObject()
        .put(INDEX, index).put(ID, id).put(WHEN, whenInEpochMillis).put(DATA, data)
        .toString()

    companion object {
        private const val INDEX = "index"
        private const val ID = "id"
        private const val WHEN = "when"
        private const val DATA = "data"

        /** Null for a string that is not a stored alarm. */
        fun from(serialized: String): AlarmData? = try {
            val json = JSONObject(serialized)
            AlarmData(json.getInt(INDEX), json.getString(ID), json.getLong(WHEN), json.getString(DATA))
        } catch (e: JSONException) {
            null
        }
    }
}

package com.dalronor.alarms.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * ATTENTION: This class is not thread safe, and if used under heavy concurrency might lead to an undefined behavior.
 */
internal class AlarmSharedPrefStorage(context: Context) {

    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("alarms_prefs", Context.MODE_PRIVATE)
    }

    /**
     * Returns a list of all keys currently holding an alarm, excluding the
     * internal key holding the [INDEX_TRACKER_KEY] itself.
     */
    private fun allAlarmIds(): List<String> =
        preferences
            .all
            .keys
            .filterNot { it == INDEX_TRACKER_KEY }

    /**
     * Returns the stored index and stages index + 1, which persists only when the editor commits.
     * The range is 0..MAX_ALARMS: stored 3000 returns 3000 and stages 0.
     */
    private fun nextIndex(editor: SharedPreferences.Editor): Int {
        val nextIndex = preferences.getInt(INDEX_TRACKER_KEY, 0)
        val newIndex = nextIndex + 1
        editor.putInt(INDEX_TRACKER_KEY, if (newIndex <= MAX_ALARMS) newIndex else 0)
        return nextIndex
    }

    @SuppressLint("ApplySharedPref")
    private fun processData(id: String, whenInEpochMillis: Long, data: String): AlarmData? {
        val currentDataString = preferences.getString(id, /*default value*/ null)
        val currentData = if (currentDataString != null) AlarmData.from(currentDataString) else null
        var newData: AlarmData? = null

        // A new id takes the next index, while an existing id keeps its index across updates.
        if (currentData == null) {
            val editor = preferences.edit()
            newData = AlarmData(nextIndex(editor), id, whenInEpochMillis, data)
            editor.putString(id, newData.serializeToString())
            // commit writes synchronously, so the index tracker and the alarm are stored before
            // add invokes the callback.
            editor.commit()
        } else {
            newData = AlarmData(currentData.index, id, whenInEpochMillis, data)

            if (currentData != newData) {
                val editor = preferences.edit()
                editor.putString(id, newData.serializeToString())
                editor.commit()
            } else {
                // Identical data returns null, so add skips the callback.
                newData = null
            }
        }

        return newData
    }

    /**
     * Adds or replaces one alarm for the given id.
     * @param callback invoked only if a change for any alarmId was made
     */
    fun add(id: String, whenInEpochMillis: Long, data: String, callback: (AlarmData) -> Unit) {
        val newData = processData(id, whenInEpochMillis, data)
        if (newData != null) callback(newData)
    }

    /**
     * Clears an alarm slot to make it available again.
     */
    fun delete(id: String) {
        val editor = preferences.edit()
        editor.remove(id)
        editor.apply()
    }

    /**
     * Returns the [AlarmData] assigned to the key. Null otherwise.
     */
    fun getAlarm(id: String): AlarmData? =
        preferences
            .getString(id, null)
            ?.let { AlarmData.from(it) }

    /**
     * Returns a list holding all alarm slots to be reschedule.
     */
    fun getAll(): List<AlarmData> =
        allAlarmIds()
            .mapNotNull { id -> preferences.getString(id, null)?.let { AlarmData.from(it) } }

    /**
     * The index tracker is excluded, so storage holding only that key counts as empty.
     */
    fun isEmpty(): Boolean = allAlarmIds().isEmpty()

    companion object {
        private const val INDEX_TRACKER_KEY = "dalronor.alarms_prefs.index_tracker"

        /**
         * Highest index handed out before the index tracker wraps back to 0.
         */
        const val MAX_ALARMS = 3000
    }
}

/*
 * Keeps every preference value in a map in memory, loaded once from one JSON file when the object
 * is built. An Editor collects puts, removals and a clear flag, and commit applies them to the map
 * under the shared lock, rewrites the whole file, then tells listeners which keys changed. Reads
 * all take the same lock and answer from the map, not from the disk. migrate copies platform
 * preferences into any SharedPreferences target and then deletes the source.
 */
package com.dalronor.filepreferences

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Collections
import java.util.WeakHashMap

/**
 * SharedPreferences kept in one JSON file, so the caller chooses where it lives. The file maps
 * each key to {"type": ..., "value": ...}. Every commit or apply rewrites the whole file before
 * returning. As with the platform, listeners are held weakly and called on the main thread.
 */
class FilePreferences private constructor(private val file: File) : SharedPreferences {

    /**
     * Guards values, listeners and the file write; notify runs after commit releases it, so a
     * listener that reads back is not held up by the commit that told it.
     */
    private val lock = Any()
    /**
     * Loaded in the constructor: a missing file gives an empty map, and a file that is not valid
     * JSON makes construction throw.
     */
    private val values: MutableMap<String, Any> = load()
    /**
     * The keys are weak, so a listener can be collected once nothing else holds it; callers must
     * keep their own reference to go on being called.
     */
    private val listeners: MutableSet<SharedPreferences.OnSharedPreferenceChangeListener> =
        Collections.newSetFromMap(WeakHashMap())

    /**
     * Returns a copy, so the caller can iterate it while commits change the map.
     */
    override fun getAll(): Map<String, *> = synchronized(lock) { HashMap(values) }

    override fun getString(key: String, defValue: String?): String? = get(key) ?: defValue

    /**
     * Returns a copy of the stored set, so a caller that changes the result does not change the
     * stored value.
     */
    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? =
        get<Set<String>>(key)?.toSet() ?: defValues

    override fun getInt(key: String, defValue: Int): Int = get(key) ?: defValue

    override fun getLong(key: String, defValue: Long): Long = get(key) ?: defValue

    override fun getFloat(key: String, defValue: Float): Float = get(key) ?: defValue

    override fun getBoolean(key: String, defValue: Boolean): Boolean = get(key) ?: defValue

    override fun contains(key: String): Boolean = synchronized(lock) { values.containsKey(key) }

    override fun edit(): SharedPreferences.Editor = Editor()

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(lock) { listeners.add(listener) }
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(lock) { listeners.remove(listener) }
    }

    /** Throws ClassCastException when the key holds another type, like the platform. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> get(key: String): T? = synchronized(lock) { values[key] as T? }

    /**
     * The type tag of each entry picks the reader; floats are read through getDouble because save
     * writes them as doubles. Any tag that none of the five branches match, stringSet included, is
     * read as an array of strings.
     */
    private fun load(): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        if (!file.exists()) return map
        val json = JSONObject(file.readText())
        for (key in json.keys()) {
            val entry = json.getJSONObject(key)
            map[key] = when (entry.getString(TYPE)) {
                STRING -> entry.getString(VALUE)
                INT -> entry.getInt(VALUE)
                LONG -> entry.getLong(VALUE)
                FLOAT -> entry.getDouble(VALUE).toFloat()
                BOOLEAN -> entry.getBoolean(VALUE)
                else -> entry.getJSONArray(VALUE).let { array -> (0 until array.length()).map { array.getString(it) }.toSet() }
            }
        }
        return map
    }

    /**
     * Builds the JSON from the whole map, so each commit writes every key, not just the ones that
     * changed.
     */
    private fun save(): Boolean {
        val json = JSONObject()
        for ((key, value) in values) {
            val entry = JSONObject()
            when (value) {
                is String -> entry.put(TYPE, STRING).put(VALUE, value)
                is Int -> entry.put(TYPE, INT).put(VALUE, value)
                is Long -> entry.put(TYPE, LONG).put(VALUE, value)
                is Float -> entry.put(TYPE, FLOAT).put(VALUE, value.toDouble())
                is Boolean -> entry.put(TYPE, BOOLEAN).put(VALUE, value)
                is Set<*> -> entry.put(TYPE, STRING_SET).put(VALUE, JSONArray(value))
            }
            json.put(key, entry)
        }
        // Written beside the file and renamed over it, so a failed write leaves the old file whole.
        val temp = File(file.path + ".tmp")
        // Returns false on an I/O failure or when the rename does not succeed, and commit passes
        // this on as its result.
        return try {
            // Creates missing parent directories, so the file can be placed in a folder that does
            // not exist yet.
            file.parentFile?.mkdirs()
            temp.writeText(json.toString())
            temp.renameTo(file)
        } catch (e: java.io.IOException) {
            false
        }
    }

    /**
     * Returns early when no one listens or nothing changed. A clear is reported first, as one call
     * with a null key; for example, clear plus putString("a") gives the calls null, then "a". On
     * the main thread the listeners run at once; from any other thread the calls are posted to the
     * main looper, using the listener list taken at this point.
     */
    private fun notify(cleared: Boolean, keys: List<String>) {
        val targets = synchronized(lock) { listeners.toList() }
        if (targets.isEmpty() || (!cleared && keys.isEmpty())) return
        val changed: List<String?> = (if (cleared) listOf<String?>(null) else emptyList()) + keys
        val call = Runnable {
            for (key in changed) targets.forEach { it.onSharedPreferenceChanged(this, key) }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) call.run() else Handler(Looper.getMainLooper()).post(call)
    }

    /**
     * Collects changes until commit. When a key is put twice, only the last value is kept, and
     * remove is stored as a null value.
     */
    private inner class Editor : SharedPreferences.Editor {

        // A null value marks a removal.
        private val changes = LinkedHashMap<String, Any?>()
        private var clear = false

        override fun putString(key: String, value: String?) = put(key, value)

        override fun putStringSet(key: String, values: Set<String>?) = put(key, values?.toSet())

        override fun putInt(key: String, value: Int) = put(key, value)

        override fun putLong(key: String, value: Long) = put(key, value)

        override fun putFloat(key: String, value: Float) = put(key, value)

        override fun putBoolean(key: String, value: Boolean) = put(key, value)

        override fun remove(key: String) = put(key, null)

        override fun clear(): SharedPreferences.Editor {
            clear = true
            return this
        }

        override fun commit(): Boolean {
            val changedKeys = ArrayList<String>()
            val written: Boolean
            val cleared: Boolean
            synchronized(lock) {
                cleared = clear
                // As with the platform, clear() applies first, whatever the call order.
                if (clear) values.clear()
                for ((key, value) in changes) {
                    // A key counts as changed only when a removal found a value or a put replaced
                    // a different one. So putInt("n", 3) over a stored 3 records nothing, while
                    // after a clear every put key counts as changed.
                    val changed = if (value == null) values.remove(key) != null else values.put(key, value) != value
                    if (changed) changedKeys.add(key)
                }
                // Resetting both fields lets this editor be committed again without replaying the
                // same changes.
                changes.clear()
                clear = false
                written = save()
            }
            notify(cleared, changedKeys)
            return written
        }

        /**
         * Does the same synchronous write as commit and only drops the result.
         */
        override fun apply() {
            commit()
        }

        private fun put(key: String, value: Any?): SharedPreferences.Editor {
            changes[key] = value
            return this
        }
    }

    companion object {
        private const val TYPE = "type"
        private const val VALUE = "value"
        private const val STRING = "string"
        private const val INT = "int"
        private const val LONG = "long"
        private const val FLOAT = "float"
        private const val BOOLEAN = "boolean"
        /**
         * These tags are written to the file and read back by load, so changing one stops existing
         * files from loading the way they were written.
         */
        private const val STRING_SET = "stringSet"

        /** Reads [file] if it exists; the file is written on the first commit or apply. */
        fun create(file: File): SharedPreferences = FilePreferences(file)

        /**
         * Copies every value of the platform preferences [name] into [target], then deletes
         * [name] once the copy is committed. Does nothing when [name] holds no values.
         */
        fun migrate(context: Context, name: String, target: SharedPreferences) {
            val old = context.getSharedPreferences(name, Context.MODE_PRIVATE).all
            // When the source holds nothing, the target is not touched and nothing is deleted.
            if (old.isEmpty()) return
            val editor = target.edit()
            for ((key, value) in old) {
                // Each value goes through the matching typed put. The set elements are cast to
                // String, since string sets are the only sets SharedPreferences holds.
                when (value) {
                    is String -> editor.putString(key, value)
                    is Int -> editor.putInt(key, value)
                    is Long -> editor.putLong(key, value)
                    is Float -> editor.putFloat(key, value)
                    is Boolean -> editor.putBoolean(key, value)
                    is Set<*> -> editor.putStringSet(key, value.map { it as String }.toSet())
                }
            }
            // The source is deleted only when commit reports success, so after a failed write a
            // later call can migrate it again.
            if (editor.commit()) context.deleteSharedPreferences(name)
        }
    }
}

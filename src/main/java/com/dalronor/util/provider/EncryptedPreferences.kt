/*
 * Implements SharedPreferences over a plain preferences file in which each value written here is
 * encrypted and Base64 encoded. Writes go through Editor.put, which prefixes a type letter and
 * encrypts. Reads go through read and value, which decrypt and turn the letter back into a type.
 * The AES key is created on first use and loaded from its own file afterwards, so the values can
 * only be read together with that key file.
 */
package com.dalronor.util.provider

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.dalronor.encryptor.EncryptedMessage
import com.dalronor.encryptor.Operation
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray

/**
 * SharedPreferences whose values are AES-GCM encrypted (with [Operation], the key name bound to
 * each value) before they reach the private file [name]. As in the Encryptor, the AES key is kept
 * in the private file "<name>.key" rather than the AndroidKeyStore, which Robolectric lacks.
 */
internal class EncryptedPreferences(context: Context, name: String) : SharedPreferences {

    private val store = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A missing key file produces a new key, after which earlier values can no longer be
     * decrypted. commit writes the key synchronously before any value is encrypted with it.
     */
    private val key: SecretKey = context.getSharedPreferences("$name.key", Context.MODE_PRIVATE).let { keys ->
        keys.getString(KEY, null)?.let { SecretKeySpec(Base64.decode(it, Base64.NO_WRAP), "AES") }
            ?: Operation.generateSecretKey().also { keys.edit().putString(KEY, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).commit() }
    }

    // Each value is stored with its type: "<type letter>:<text>".
    private fun read(name: String): Pair<Char, String>? = store.getString(name, null)?.let {
        // The preference name goes in too, since the value was encrypted under it, so a value
        // copied to another name does not decrypt.
        val message = EncryptedMessage.fromData(name, Base64.decode(it, Base64.NO_WRAP))
        // Index 1 is the colon, so "i:42" yields 'i' and "42".
        Operation.decrypt(message, key).let { text -> text[0] to text.substring(2) }
    }

    /**
     * Any other letter, including 's', returns the text as a String.
     */
    private fun value(name: String): Any? = read(name)?.let { (type, text) ->
        when (type) {
            'i' -> text.toInt()
            'l' -> text.toLong()
            'f' -> text.toFloat()
            'b' -> text.toBoolean()
            'S' -> JSONArray(text).let { array -> (0 until array.length()).map { array.getString(it) }.toSet() }
            else -> text
        }
    }

    /**
     * getAll costs one decryption per stored key.
     */
    override fun getAll(): Map<String, *> = store.all.keys.associateWith { value(it) }
    override fun getString(key: String, defValue: String?) = value(key) as String? ?: defValue
    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?) = value(key) as Set<String>? ?: defValues
    override fun getInt(key: String, defValue: Int) = value(key) as Int? ?: defValue
    override fun getLong(key: String, defValue: Long) = value(key) as Long? ?: defValue
    override fun getFloat(key: String, defValue: Float) = value(key) as Float? ?: defValue
    override fun getBoolean(key: String, defValue: Boolean) = value(key) as Boolean? ?: defValue
    /**
     * contains and the listeners work on the underlying file directly, because names are stored in
     * clear.
     */
    override fun contains(key: String) = store.contains(key)
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        store.registerOnSharedPreferenceChangeListener(listener)
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        store.unregisterOnSharedPreferenceChangeListener(listener)

    override fun edit(): SharedPreferences.Editor = Editor(store.edit())

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        private fun put(name: String, type: Char, text: String?) = apply {
            // A null string or set removes the entry instead of storing it.
            if (text == null) editor.remove(name)
            else editor.putString(name, Base64.encodeToString(Operation.encrypt(name, "$type:$text", key).data, Base64.NO_WRAP))
        }

        override fun putString(key: String, value: String?) = put(key, 's', value)
        // A set is stored as a JSON array of its strings, so {a, b} becomes S:["a","b"].
        override fun putStringSet(key: String, values: Set<String>?) = put(key, 'S', values?.let { JSONArray(it).toString() })
        override fun putInt(key: String, value: Int) = put(key, 'i', value.toString())
        override fun putLong(key: String, value: Long) = put(key, 'l', value.toString())
        override fun putFloat(key: String, value: Float) = put(key, 'f', value.toString())
        override fun putBoolean(key: String, value: Boolean) = put(key, 'b', value.toString())
        override fun remove(key: String) = apply { editor.remove(key) }
        override fun clear() = apply { editor.clear() }
        override fun commit() = editor.commit()
        override fun apply() = editor.apply()
    }

    private companion object {
        const val KEY = "key"
    }
}

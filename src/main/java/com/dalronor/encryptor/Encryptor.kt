package com.dalronor.encryptor

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalronor.encryptor.serializer.Serializer
import java.security.GeneralSecurityException
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypted key/value store. Each value is AES-GCM encrypted with [Operation] and kept in the
 * private SharedPreferences file named after the store's alias.
 *
 * The AES key is NOT in the AndroidKeyStore: it sits in plain form in the private SharedPreferences
 * file "<alias>.key", so it is only as safe as the app's private storage. This keeps the store
 * working where no AndroidKeyStore exists, such as Robolectric.
 *
 * Values are read when their LiveData is first asked for (null when nothing is stored) and every
 * value set or posted on it is written through.
 */
class Encryptor private constructor(
    context: Context,
    alias: String,
    private val serializer: Serializer
) {

    sealed class Status {
        object Loading : Status()
        object Success : Status()
        object Destroyed : Status()
        data class Fail(val message: String) : Status()
    }

    private val store: SharedPreferences = context.getSharedPreferences(alias, Context.MODE_PRIVATE)
    private val keyStore: SharedPreferences =
        context.getSharedPreferences("$alias.key", Context.MODE_PRIVATE)

    private val mutableStatus = MutableLiveData<Status>(Status.Loading)
    val status: LiveData<Status> = mutableStatus

    private val lock = Any()
    private var key: SecretKey? = null
    private val data = HashMap<String, Entry<String>>()
    private val objects = HashMap<String, Entry<*>>()

    init {
        synchronized(lock) { loadOrCreateKey() }
        publish(Status.Success)
    }

    fun getData(alias: String): MutableLiveData<String> = synchronized(lock) {
        data.getOrPut(alias) { Entry(alias, read(alias)) { it } }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getObject(alias: String, clazz: Class<T>): MutableLiveData<T> = synchronized(lock) {
        objects.getOrPut(alias) {
            Entry(alias, read(alias)?.let { serializer.deserialize(it, clazz) }) {
                serializer.serialize(it as Any)
            }
        } as MutableLiveData<T>
    }

    /** Follows the store: changes when a value is written or removed under [alias]. */
    fun contains(alias: String): LiveData<Boolean> = Contains(alias)

    /**
     * Deletes every stored value and the key, empties the LiveData handed out, and sets status
     * Destroyed. A later write creates a new key. Callable from any thread.
     */
    fun destroy() {
        synchronized(lock) {
            store.edit().clear().commit()
            keyStore.edit().clear().commit()
            key = null
            (data.values + objects.values).forEach { it.postValue(null) }
        }
        publish(Status.Destroyed)
    }

    private fun loadOrCreateKey(): SecretKey = key ?: run {
        val stored = keyStore.getString(KEY, null)
        val loaded = if (stored != null) {
            SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        } else {
            Operation.generateSecretKey().also {
                keyStore.edit().putString(KEY, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).commit()
            }
        }
        key = loaded
        loaded
    }

    /** Null when nothing is stored or the value cannot be decrypted; the latter sets status Fail. */
    private fun read(alias: String): String? {
        val stored = store.getString(alias, null) ?: return null
        return try {
            val message = EncryptedMessage.fromData(alias, Base64.decode(stored, Base64.NO_WRAP))
            Operation.decrypt(message, loadOrCreateKey())
        } catch (e: GeneralSecurityException) {
            publish(Status.Fail("Cannot decrypt \"$alias\": ${e.message}"))
            null
        }
    }

    private fun write(alias: String, text: String?) = synchronized(lock) {
        if (text == null) {
            store.edit().remove(alias).apply()
        } else {
            val message = Operation.encrypt(alias, text, loadOrCreateKey())
            store.edit().putString(alias, Base64.encodeToString(message.data, Base64.NO_WRAP)).apply()
        }
    }

    private fun publish(status: Status) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mutableStatus.value = status
        } else {
            mutableStatus.postValue(status)
        }
    }

    /** Persists every value set on it, postValue included (it ends in setValue). */
    private inner class Entry<T>(
        private val alias: String,
        initial: T?,
        private val toText: (T) -> String
    ) : MutableLiveData<T>(@Suppress("UNCHECKED_CAST") (initial as T)) {

        override fun setValue(value: T) {
            write(alias, value?.let(toText))
            super.setValue(value)
        }
    }

    private inner class Contains(private val alias: String) :
        LiveData<Boolean>(store.contains(alias)), SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onActive() {
            value = store.contains(alias)
            store.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onInactive() {
            store.unregisterOnSharedPreferenceChangeListener(this)
        }

        // Called on the main thread; key is null when the store was cleared.
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
            if (key == null || key == alias) value = store.contains(alias)
        }
    }

    companion object {
        private const val KEY = "key"

        fun create(alias: String, context: Context, serializer: Serializer): Encryptor =
            Encryptor(context, alias, serializer)
    }
}

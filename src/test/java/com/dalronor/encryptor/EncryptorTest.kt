/*
 * Checks Encryptor on a shared-preferences store named test-store, with Gson serializing objects:
 * values written through its live values reach a second instance intact while the stored entries
 * never hold the plain text, and destroy empties both test-store and test-store.key.
 */
package com.dalronor.encryptor

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dalronor.encryptor.serializer.gson.GsonSerializer
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EncryptorTest {

    /**
     * A data class, so the object read back compares equal by its fields.
     */
    data class Sample(val number: Int, val text: String)

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun encryptor() = Encryptor.create("test-store", context, GsonSerializer.create(Gson()))

    private fun stored(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE).all

    @Test
    fun valuesAreStoredEncryptedAndReadBackByANewInstance() {
        val first = encryptor()
        // Set directly on the test thread, which Robolectric runs as the main thread; the object
        // below is posted and needs the looper.
        first.getData("token").value = "secret-token"
        first.getObject("sample", Sample::class.java).postValue(Sample(7, "secret-text"))
        // Runs the posted writes so they are stored before a second instance reads.
        shadowOf(Looper.getMainLooper()).idle()

        val second = encryptor()
        assertEquals("secret-token", second.getData("token").value)
        assertEquals(Sample(7, "secret-text"), second.getObject("sample", Sample::class.java).value)
        assertEquals(true, second.contains("token").value)
        assertEquals(Encryptor.Status.Success, second.status.value)

        // Two entries, one per key, neither containing the plain text.
        val values = stored("test-store").values.map { it.toString() }
        assertEquals(2, values.size)
        assertTrue(values.none { it.contains("secret-token") || it.contains("secret-text") })
    }

    @Test
    fun destroyWipesValuesAndKey() {
        val encryptor = encryptor()
        val token = encryptor.getData("token")
        token.value = "secret-token"

        encryptor.destroy()
        shadowOf(Looper.getMainLooper()).idle()

        // After destroy, the live value already handed out is cleared, both files are empty and a
        // new instance starts with no token.
        assertEquals(Encryptor.Status.Destroyed, encryptor.status.value)
        assertNull(token.value)
        assertTrue(stored("test-store").isEmpty())
        assertTrue(stored("test-store.key").isEmpty())
        assertNull(encryptor().getData("token").value)
    }
}

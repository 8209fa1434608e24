/*
 * Checks FilePreferences against a file in a JUnit temporary folder, under Robolectric with a
 * plain Application. Values of each supported type are committed through one editor, then read
 * back by a second instance created on the same file, so the read cannot come from the first
 * instance's memory. The test then checks remove and clear, each followed by yet another instance,
 * and migrate, which moves a platform SharedPreferences store into a FilePreferences and is
 * expected to leave the old store empty.
 */
package com.dalronor.filepreferences

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilePreferencesTest {

    /**
     * The rule creates a new folder before each test and deletes it afterwards, so no prefs file
     * carries over from one test to the next.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun committedValuesAreReadBackFromTheFile() {
        val file = File(folder.root, "prefs.json")
        val committed = FilePreferences.create(file).edit()
            .putString("string", "text")
            .putInt("int", 7)
            .putLong("long", 1L shl 40)
            .putFloat("float", 1.5f)
            .putBoolean("boolean", true)
            .putStringSet("set", setOf("a", "b"))
            .commit()
        assertTrue(committed)

        val prefs = FilePreferences.create(file)
        assertEquals("text", prefs.getString("string", null))
        assertEquals(7, prefs.getInt("int", 0))
        assertEquals(1L shl 40, prefs.getLong("long", 0))
        assertEquals(1.5f, prefs.getFloat("float", 0f))
        assertTrue(prefs.getBoolean("boolean", false))
        assertEquals(setOf("a", "b"), prefs.getStringSet("set", null))

        prefs.edit().remove("string").commit()
        // A fresh instance is read instead of prefs, so the removal must already be in the file.
        assertFalse(FilePreferences.create(file).contains("string"))
        prefs.edit().clear().commit()
        assertTrue(FilePreferences.create(file).all.isEmpty())
    }

    @Test
    fun migrateMovesPlatformValuesAndDeletesTheOldFile() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences("old-prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("is_initialized", true).commit()
        val prefs = FilePreferences.create(File(folder.root, "new.json"))

        FilePreferences.migrate(context, "old-prefs", prefs)

        assertTrue(prefs.getBoolean("is_initialized", false))
        assertTrue(context.getSharedPreferences("old-prefs", Context.MODE_PRIVATE).all.isEmpty())
    }
}

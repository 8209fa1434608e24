/*
 * Checks that LogUtils returns an empty list while no logs/app.log exists under its root, and that
 * it then turns a comma-separated line into "door: opened" and keeps a plain line as it is.
 */
package com.dalronor.smartworkspace.app.screens.settings

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class LogUtilsTest {

    @get:Rule val folder = TemporaryFolder()

    @Test
    fun theLogIsEmptyBeforeTheLogsFolderExistsAndThenReadsItsLines() {
        assertEquals(emptyList<String>(), LogUtils(folder.root).getLogAsList())
        folder.newFolder("logs").resolve("app.log").writeText("1,door,x,y,opened\nplain line\n")
        assertEquals(listOf("door: opened", "plain line"), LogUtils(folder.root).getLogAsList())
    }
}

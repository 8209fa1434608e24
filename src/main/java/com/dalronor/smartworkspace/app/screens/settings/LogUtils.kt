/*
 * Gathers log lines from every file in the logs folder under filesDir into one list. getLogAsList
 * opens each file, and readLineAndAddToLog passes each line through add, which shortens
 * comma-separated records to two fields.
 */
package com.dalronor.smartworkspace.app.screens.settings

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

class LogUtils(private val filesDir: File) {

    fun add(line: String, log: MutableList<String>) {
        val parts = line.split(",")
        // Lines with five or more comma fields keep only the second and fifth. For example,
        // "t,INFO,x,y,msg" becomes "INFO: msg", and any text after a fifth comma is dropped.
        if (parts.size >= 5) {
            log.add(parts[1] + ": " + parts[4])
        } else {
            log.add(line)
        }
    }

    @Throws(FileNotFoundException::class)
    fun getBufferedReader(file: File): BufferedReader = BufferedReader(InputStreamReader(FileInputStream(file)))

    fun getLogAsList(): List<String> {
        val log = mutableListOf<String>()
        try {
            // Reads every file in the logs subfolder, in whatever order listFiles returns them; no
            // logs subfolder gives an empty log.
            val logFiles = File(filesDir.absolutePath + "/logs").listFiles() ?: emptyArray()
            for (logFile in logFiles) {
                val reader = getBufferedReader(logFile)
                readLineAndAddToLog(reader, log)
                reader.close()
            }
        } catch (e: IOException) {
            // Any read error, including a file vanishing before it is opened, discards every line
            // already collected.
            return emptyList()
        }
        return log
    }

    @Throws(IOException::class)
    fun readLineAndAddToLog(reader: BufferedReader, log: MutableList<String>) {
        var logLine = reader.readLine()
        while (logLine != null) {
            add(logLine, log)
            logLine = reader.readLine()
        }
    }
}

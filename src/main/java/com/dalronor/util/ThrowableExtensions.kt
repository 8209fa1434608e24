/*
 * Walks the cause chain, appending each message and a newline, then returns everything joined.
 */
package com.dalronor.util

tailrec fun Throwable.printAllCauseMessages(stringBuilder: StringBuilder = StringBuilder()): String {
    stringBuilder.append(message).append("\n")
    return cause?.printAllCauseMessages(stringBuilder) ?: stringBuilder.toString()
}

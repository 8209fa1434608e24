/*
 * Answers one question: whether a network is available right now.
 */
package com.dalronor.core.provider

interface ConnectivityProvider {
    fun isNetworkAvailable(): Boolean
}

package com.dalronor.smartspaces.sdk.internal.ble.gatt

import android.content.Context

/**
 * GATT connections to gateway locks; the BlueID opener connects through the BlueID SDK instead, so
 * no opener of the SDK uses it yet.
 */
internal class GattManager(private val context: Context)

package com.dalronor.smartworkspace.app.utils

import android.content.res.Resources
import com.dalronor.core.BluetoothError

/**
 * Handed to the door and locker view models; its members come with the screens that call them.
 */
class BluetoothErrorImpl(private val resources: Resources) : BluetoothError

package com.dalronor.core

import android.annotation.SuppressLint

import xd.c_2
import xd.i_2

/**
 * Formatters are built once, so a later locale change is not picked up.
 */
@SuppressLint("ConstantLocale")
object DateFormatter {
    val short: c_2 = c_2.h(i_2.SHORT)
    val dayMonth: c_2 = c_2.i("dd MMM")
    val hourMin: c_2 = c_2.i("HH:mm")
}

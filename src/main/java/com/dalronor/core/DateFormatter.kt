/*
 * Shared ThreeTen date and time formatters, created once.
 */
package com.dalronor.core

import android.annotation.SuppressLint

import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * The formatters keep the default locale from when the object first loads, so later locale changes
 * are not followed.
 */
@SuppressLint("ConstantLocale")
object DateFormatter {
    val short: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
    val dayMonth: DateTimeFormatter = DateTimeFormatter.ofPattern("dd MMM")
    val hourMin: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
}

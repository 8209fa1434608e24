/*
 * Bundles the three arguments WorkManager needs to enqueue a uniquely named periodic work request.
 */
package com.dalronor.util.worker

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest

data class PeriodicWorkParameter(
    val uniqueWorkName: String,
    val existingPeriodicWorkPolicy: ExistingPeriodicWorkPolicy,
    val periodicWorkRequest: PeriodicWorkRequest
)

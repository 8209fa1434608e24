/*
 * Bundles name, conflict policy and one-time request for WorkManager's unique-work calls.
 */
package com.dalronor.util.worker

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest

data class UniqueWorkParameter(
    val uniqueWorkName: String,
    val existingWorkPolicy: ExistingWorkPolicy,
    val oneTimeWorkRequest: OneTimeWorkRequest
)

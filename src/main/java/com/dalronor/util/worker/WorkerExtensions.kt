/*
 * Adds WorkManager overloads that unpack a parameter object into the matching unique-work calls,
 * so one bundled value can feed any of them.
 */
package com.dalronor.util.worker

import androidx.work.Operation
import androidx.work.WorkContinuation
import androidx.work.WorkManager

/**
 * Only starts a chain; the returned continuation must still be enqueued before the work runs.
 */
fun WorkManager.beginUniqueWork(uniqueWorkParameter: UniqueWorkParameter): WorkContinuation =
    beginUniqueWork(
        uniqueWorkParameter.uniqueWorkName,
        uniqueWorkParameter.existingWorkPolicy,
        uniqueWorkParameter.oneTimeWorkRequest
    )

fun WorkManager.enqueueUniquePeriodicWork(periodicWorkParameter: PeriodicWorkParameter): Operation =
    enqueueUniquePeriodicWork(
        periodicWorkParameter.uniqueWorkName,
        periodicWorkParameter.existingPeriodicWorkPolicy,
        periodicWorkParameter.periodicWorkRequest
    )

/**
 * Enqueues at once; the same UniqueWorkParameter also fits beginUniqueWork above.
 */
fun WorkManager.enqueueUniqueWork(uniqueWorkParameter: UniqueWorkParameter): Operation =
    enqueueUniqueWork(
        uniqueWorkParameter.uniqueWorkName,
        uniqueWorkParameter.existingWorkPolicy,
        uniqueWorkParameter.oneTimeWorkRequest
    )

package com.dalronor.core.permission

import android.app.Activity

/**
 * Built per activity (PermissionHelperFactory). No caller uses a member yet.
 */
class PermissionHelper(private val activity: Activity)

// Stand-in for the Tapkey Mobile SDK (see concurrent.kt): the entry point that hands out its
// managers.
package com.tapkey.mobile

import android.app.Application
import android.content.Context
import com.tapkey.mobile.auth.TokenRefreshHandler
import com.tapkey.mobile.ble.BleLockCommunicator
import com.tapkey.mobile.ble.TapkeyBleAdvertisingFormat
import com.tapkey.mobile.manager.CommandExecutionFacade
import com.tapkey.mobile.manager.NotificationManager
import com.tapkey.mobile.manager.UserManager
import com.tapkey.mobile.utils.Logger

class TapkeyServiceFactory(
    application: Application,
    tokenRefreshHandler: TokenRefreshHandler,
    advertisingFormat: TapkeyBleAdvertisingFormat,
    logger: Logger
) {
    private val userManager = UserManager(application.getSharedPreferences("tapkey_users", Context.MODE_PRIVATE), logger)
    private val bleLockCommunicator = BleLockCommunicator(application, advertisingFormat.serviceUuids.first())
    private val commandExecutionFacade = CommandExecutionFacade(userManager)
    private val notificationManager = NotificationManager(userManager, tokenRefreshHandler)

    fun getBleLockCommunicator() = bleLockCommunicator

    fun getUserManager() = userManager

    fun getCommandExecutionFacade() = commandExecutionFacade

    fun getNotificationManager() = notificationManager
}

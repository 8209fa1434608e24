/*
 * Keeps the device id under a single shared-preference key, so getDeviceId, putDeviceId and clear
 * all read, overwrite or remove that same entry.
 */
package com.dalronor.smartspaces.data.device

import com.dalronor.smartspaces.data.SharedPreferenceDataSource

class SharedPreferenceDeviceIdDataSource(private val sharedPreferenceDataSource:
                                         SharedPreferenceDataSource) :
        DeviceIdDataSource {

    companion object {
        /**
         * Renaming this key would leave ids already stored under the old one unread.
         */
        private const val KEY_DEVICEID = "key_deviceid"
    }

    override fun getDeviceId() = sharedPreferenceDataSource.getString(KEY_DEVICEID)

    /**
     * Overwrites any device id already stored.
     */
    override fun putDeviceId(deviceId: String) {
        sharedPreferenceDataSource.putString(KEY_DEVICEID, deviceId)
    }

    override fun clear() {
        sharedPreferenceDataSource.remove(KEY_DEVICEID)
    }
}

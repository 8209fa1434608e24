/*
 * Stores the user id as one string under a fixed key. Clear removes only that key and leaves other
 * entries in the store.
 */
package com.dalronor.smartspaces.data.user

import com.dalronor.smartspaces.data.SharedPreferenceDataSource

class SharedPreferenceUserIdDataSource(private val sharedPreferenceDataSource:
                                       SharedPreferenceDataSource) :
        UserIdDataSource {

    companion object {
        private const val KEY_USERID = "key_userid"
    }


    /**
     * Writing again replaces the previously stored id.
     */
    override fun putUserId(userId: String) {
        sharedPreferenceDataSource.putString(KEY_USERID, userId)
    }

    override fun clear() {
        sharedPreferenceDataSource.remove(KEY_USERID)
    }
}

/*
 * Declares user id storage that can write an id or clear it.
 */
package com.dalronor.smartspaces.data.user

interface UserIdDataSource {
    fun putUserId(userId: String)
    fun clear()
}

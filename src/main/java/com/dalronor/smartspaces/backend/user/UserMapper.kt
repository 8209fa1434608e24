/*
 * Maps GetUserQuery data to a domain User that holds only the viewer's id, or null when there is
 * no viewer.
 */
package com.dalronor.smartspaces.backend.user

import com.dalronor.smartspaces.apollo.user.GetUserQuery
import com.dalronor.smartspaces.domain.user.internal.User

object UserMapper {

    fun toUser(data: GetUserQuery.Data): User? {
        return data.viewer?.run {
            User(
                id = id
            )
        }
    }
}

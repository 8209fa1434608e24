/*
 * Synchronous lookup that returns a Result holding a user or null.
 */
package com.dalronor.tapkey.internal.user

import com.dalronor.response.Result

interface GetLoggedInTapkeyUserUseCase {
    fun execute(): Result<TapkeyUser?>
}

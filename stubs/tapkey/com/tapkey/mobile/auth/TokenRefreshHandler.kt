// Stand-in for the Tapkey Mobile SDK (see concurrent.kt): what the app gives the SDK to renew a
// user's access token.
package com.tapkey.mobile.auth

import com.tapkey.mobile.concurrent.CancellationToken
import com.tapkey.mobile.concurrent.Promise

interface TokenRefreshHandler {
    fun refreshAuthenticationAsync(userId: String, cancellationToken: CancellationToken): Promise<String?>

    /** Called when [refreshAuthenticationAsync] could not give a new token. */
    fun onRefreshFailed(userId: String)
}

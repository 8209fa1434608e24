/*
 * Gives the Tapkey access token string its own type, which is usually not boxed at runtime.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

@JvmInline
value class TapkeyAccessToken(val value: String)

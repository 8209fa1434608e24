package com.dalronor.tapkey.internal.user

/**
 * Inline wrapper that keeps user ids apart from other strings.
 */
@JvmInline
value class TapkeyUser(val id: String)

package com.dalronor.tapkey.internal.user

/**
 * Inline wrapper that keeps user ids apart from other strings; the id is not exposed.
 */
@JvmInline
value class TapkeyUser(private val id: String)

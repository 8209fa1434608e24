/*
 * Type-safe wrapper marking a String as Encrypted, inlined where possible.
 */
package com.dalronor.smartspaces.domain

@JvmInline
value class Encrypted(val value: String)

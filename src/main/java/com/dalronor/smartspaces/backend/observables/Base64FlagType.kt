/*
 * Gives a plain Int its own type, inlined where possible.
 */
package com.dalronor.smartspaces.backend.observables

@JvmInline
internal value class Base64FlagType(val value: Int)

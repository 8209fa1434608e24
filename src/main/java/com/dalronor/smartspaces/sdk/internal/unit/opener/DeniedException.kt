package com.dalronor.smartspaces.sdk.internal.unit.opener

/** A lock refused the opening; the message can be shown to the user. */
open class DeniedException(displayableMessage: String) : Exception(displayableMessage)

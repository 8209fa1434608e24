package com.dalronor.smartspaces.sdk.internal

/** A single of the SDK's module; no part of the SDK reads it. */
internal interface LooperWrapper

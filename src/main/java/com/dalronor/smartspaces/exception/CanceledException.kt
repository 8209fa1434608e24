package com.dalronor.smartspaces.exception

/**
 * Thrown into a running operation that was cancelled through its CancellationSignal.
 */
class CanceledException : SmartSpacesSdkException("The operation was canceled")

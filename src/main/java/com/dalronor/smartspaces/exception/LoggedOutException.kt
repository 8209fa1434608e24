package com.dalronor.smartspaces.exception

/**
 * An exception that is thrown when a user tries to access functionality in the SmartSpaces SDK
 * that affects internal data but the user has already logged out
 */
class LoggedOutException(interfaceName: String) : SmartSpacesSdkException(
    "This $interfaceName is inactive due to logout. " +
        "To execute any operation, you must acquire a new instance via methods on SmartSpacesSdk"
)

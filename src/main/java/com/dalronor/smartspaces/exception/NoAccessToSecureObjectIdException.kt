/*
 * An opening failure whose message names the secure object id without access.
 */
package com.dalronor.smartspaces.exception

class NoAccessToSecureObjectIdException(secureObjectId: String) :
    BlueIdOpeningException("No access to secureObjectId: $secureObjectId")

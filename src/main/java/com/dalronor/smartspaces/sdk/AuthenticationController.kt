package com.dalronor.smartspaces.sdk

/**
 * Reserved for authentication beyond the user's login; it has no members yet.
 */
interface AuthenticationController

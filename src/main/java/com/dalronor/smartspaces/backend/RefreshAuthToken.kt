package com.dalronor.smartspaces.backend

/**
 * Declares no members, so it serves only as a type.
 */
interface RefreshAuthToken

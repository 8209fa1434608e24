package com.dalronor.smartspaces.sdk

/**
 * What SmartSpacesSdk.refresh fetches again from the backend.
 */
enum class Refresh { Units, Bookings }

package com.dalronor.smartspaces.sdk

/** All of the user's units, or only those this device can open now (access granted). */
enum class Availability { All, AvailableNow }

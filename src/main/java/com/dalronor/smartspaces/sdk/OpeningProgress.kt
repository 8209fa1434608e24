package com.dalronor.smartspaces.sdk

/** Where an opening stands while it runs. */
enum class OpeningProgress { SearchingNearby, SearchingUnit, Connecting }

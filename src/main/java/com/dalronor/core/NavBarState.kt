package com.dalronor.core

/**
 * State of the main navigation bar, shared app-wide. No member is used yet.
 */
interface NavBarState

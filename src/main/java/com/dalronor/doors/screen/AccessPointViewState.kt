/*
 * Closed set of tile states; the nested Result lets Success and Error be matched together.
 */
package com.dalronor.doors.screen

sealed class AccessPointViewState {
    object Default: AccessPointViewState()
    object Opening: AccessPointViewState()
    sealed class Result: AccessPointViewState() {
        object Success: Result()

        object Error: Result()
    }
}

/*
 * One page of items; nextPageKey() returns null unless hasNextPage is true.
 */
package com.dalronor.smartspaces.domain

data class Paged<T>(
    val items: List<T>,
    private val hasNextPage: Boolean,
    private val nextPageKey: String?,
) {
    fun nextPageKey(): String? {
        return nextPageKey.takeIf { hasNextPage }
    }
}

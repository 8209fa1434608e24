/*
 * Paging request settings; both the page size and the key may be null.
 */
package com.dalronor.smartspaces.domain

data class PageConfig(
    val itemsPerPage: Int?,
    val key: String?
)

/*
 * Something that can be told to fetch named kinds of data again.
 */
package com.dalronor.smartspaces.sdk.internal

import com.dalronor.smartspaces.sdk.Refresh

internal interface Refreshable {
    fun refresh(refresh: List<Refresh>)
}

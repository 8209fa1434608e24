/*
 * Contract by which a plugin supplies its own Koin dependency module.
 */
package com.dalronor.plugin.internal

import org.koin.core.module.Module

interface PluginInitializer {
    fun koin(): Module
}

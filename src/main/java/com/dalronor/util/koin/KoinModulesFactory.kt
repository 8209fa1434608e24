/*
 * Contract for building a list of Koin modules from a DependencyReload.
 */
package com.dalronor.util.koin

import org.koin.core.module.Module

interface KoinModulesFactory {

    fun createModules(dependencyReload: DependencyReload): List<Module>
}

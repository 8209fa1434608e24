/*
 * Declares the single callback a component implements to reload its dependencies.
 */
package com.dalronor.util.koin

interface DependencyReload {
    fun onReloadDependencies()
}

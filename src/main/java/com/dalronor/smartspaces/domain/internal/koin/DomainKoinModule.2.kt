package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.module.Module
import org.koin.dsl.module

internal object DomainKoinModule {
    /**
     * Each call builds a new Module whose declarations are produced by domainModuleDeclaration for
     * the given clientId.
     */
    fun module(clientId: String): Module = module(moduleDeclaration = domainModuleDeclaration(clientId))
}

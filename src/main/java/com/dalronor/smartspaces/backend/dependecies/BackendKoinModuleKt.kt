/*
 * Adds a Koin Scope extension that resolves ObservableRsaEncryption under the qualifier held by
 * BackendKoinModule.
 */
package com.dalronor.smartspaces.backend.dependecies

import com.dalronor.smartspaces.backend.observables.ObservableRsaEncryption
import org.koin.core.scope.Scope

val Scope.observableRsaEncryption: ObservableRsaEncryption
    get() = this.get(ObservableRsaEncryption::class, BackendKoinModule.observableRsaEncryptionQualifier, null)

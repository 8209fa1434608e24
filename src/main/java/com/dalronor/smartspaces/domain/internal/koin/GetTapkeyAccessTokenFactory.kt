/*
 * Supplies Koin with a GetTapkeyAccessToken built from an AccessPointRepository and a Decryptor.
 * Both are resolved from the scope that requests the token use case.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessTokenImpl
import com.dalronor.smartspaces.domain.internal.Decryptor
import org.koin.core.scope.Scope

internal object GetTapkeyAccessTokenFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> GetTapkeyAccessToken {
    /**
     * The repository is looked up before the Decryptor, matching the constructor's parameter
     * order. If either definition is missing, Koin throws before GetTapkeyAccessTokenImpl is
     * created.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = GetTapkeyAccessTokenImpl(
        scope.get<AccessPointRepository>(AccessPointRepository::class, null, null),
        scope.get<Decryptor>(Decryptor::class, null, null),
    )
}

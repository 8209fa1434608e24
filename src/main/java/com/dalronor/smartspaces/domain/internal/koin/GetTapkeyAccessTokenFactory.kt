package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessTokenImpl
import com.dalronor.smartspaces.domain.internal.Decryptor
import rd.a_2

/**
 * Builds GetTapkeyAccessTokenImpl from AccessPointRepository and Decryptor. Both are passed by
 * position in the order the constructor declares.
 */
internal object GetTapkeyAccessTokenFactory : (a_2, od.a_2) -> GetTapkeyAccessToken {
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = GetTapkeyAccessTokenImpl(
        scope.h<AccessPointRepository>(AccessPointRepository::class, null, null),
        scope.h<Decryptor>(Decryptor::class, null, null),
    )
}

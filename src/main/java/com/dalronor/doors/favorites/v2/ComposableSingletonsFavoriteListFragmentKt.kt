package com.dalronor.doors.favorites.v2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.dalronor.doors.R

internal object `ComposableSingletons$FavoriteListFragmentKt` {
    /**
     * Header for the favorites section, built once with a fixed key and reused as a lazy-list item
     * instead of being rebuilt on each recomposition.
     */
    internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-985530696, false,  { lazyItemScope: LazyItemScope, composer: Composer, changed: Int ->
        if (changed and 81 xor 16 != 0 || !composer.skipping) {
            Header(stringResource(R.string.section_label_favorites, composer, 0), composer, 0)
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function3<LazyItemScope, Composer, Int, Unit>
    internal val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-985538065, false,  { lazyItemScope: LazyItemScope, composer: Composer, changed: Int ->
        if (changed and 81 xor 16 != 0 || !composer.skipping) {
            Header(stringResource(R.string.section_label_others, composer, 0), composer, 0)
        } else {
            composer.skipToGroupEnd()
        }
    }) as Function3<LazyItemScope, Composer, Int, Unit>
}

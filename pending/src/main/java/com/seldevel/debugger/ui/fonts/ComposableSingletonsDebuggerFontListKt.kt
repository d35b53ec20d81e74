/*
 * Holds two composable lambdas for lazy-list items, each built once and kept on a singleton object
 * so callers reuse the same instances. Both only add vertical space and ignore the LazyItemScope
 * they receive.
 */
package com.seldevel.debugger.ui.fonts

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The cast gives each lambda the call shape of a composable taking the item scope, the Composer
 * and an Int of change flags.
 */
@Suppress("ktlint:standard:class-naming", "MagicNumber", "UNCHECKED_CAST")
object `ComposableSingletons$DebuggerFontListKt` {

    /**
     * An 88 dp tall empty item.
     */
    internal var lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1165318187,
            false,
        ) @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(88.dp))
        } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * With no size of its own, this Spacer is exactly as tall as its 16 dp bottom padding.
     */
    internal var lambda_2: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1659330040,
            false,
        ) @Composable { _: LazyItemScope ->
            Spacer(Modifier.padding(bottom = 16.dp))
        } as Function3<LazyItemScope, Composer, Int, Unit>
}

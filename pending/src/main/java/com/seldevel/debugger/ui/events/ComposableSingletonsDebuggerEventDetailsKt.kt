/*
 * Holds three composable lambdas for lazy-list items, each built once with
 * composableLambdaInstance and kept as a field of a singleton object, so callers reuse the same
 * instances rather than building new ones on each composition. None of them read the LazyItemScope
 * they receive. Two only add vertical space and one shows a localized header.
 */
package com.seldevel.debugger.ui.events

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.seldevel.R
import com.seldevel.debugger.ui.ds.TextHeader

/**
 * The cast gives each lambda the call shape of a composable with one LazyItemScope argument: the
 * scope, the Composer, and an Int of change flags.
 */
@Suppress("ktlint:standard:class-naming", "MagicNumber", "UNCHECKED_CAST")
object `ComposableSingletons$DebuggerEventDetailsKt` {

    /**
     * An 80 dp tall empty item.
     */
    internal var lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            312547408,
            false,
        ) @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(80.dp))
        } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * The header text is read through LocalContext each time the lambda composes, so it uses
     * whatever context is current in that composition. It is inset 40 dp at the start, 20 dp at
     * the top and 16 dp at the bottom.
     */
    internal var lambda_2: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1181170553,
            false,
        ) @Composable { _: LazyItemScope ->
            TextHeader(
                Modifier.padding(start = 40.dp, top = 20.dp, end = 0.dp, bottom = 16.dp),
                LocalContext.current.getString(
                    R.string.seldevel_debugger_event_details_title,
                ),
            )
        } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * The Spacer has no size of its own, so the 16 dp bottom padding alone makes it 16 dp tall.
     */
    internal var lambda_3: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1995696945,
            false,
        ) @Composable { _: LazyItemScope ->
            Spacer(Modifier.padding(bottom = 16.dp))
        } as Function3<LazyItemScope, Composer, Int, Unit>
}

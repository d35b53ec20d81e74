package com.philips.dictation.speechlive.torleza

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that forwards each value to the wrapped function;
 * two adapters are equal when they wrap the same function.
 */
internal class PagerActivityObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    /**
     * Same equality scheme as the list fragment's adapter: adapters wrapping one function compare
     * equal.
     */
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) = function.invoke(value)

    override fun equals(other: Any?): Boolean =
        other is Observer<*> &&
                other is FunctionAdapter &&
                getFunctionDelegate() == other.functionDelegate
    /**
     * Hash matches equals by using the same delegate.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}

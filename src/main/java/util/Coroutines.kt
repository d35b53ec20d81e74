/*
 * Provides main and IO dispatchers, plus a runBlocking that blocks the calling thread until the
 * block finishes.
 */
package util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val mainDispatcher: CoroutineDispatcher
    get() = Dispatchers.Main
val ioDispatcher: CoroutineDispatcher
    get() = Dispatchers.IO
fun <T> runBlocking(block: suspend () -> T): T = kotlinx.coroutines.runBlocking { block() }

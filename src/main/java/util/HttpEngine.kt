/*
 * A single Ktor HttpClientEngine on the Android backend, created once and shared.
 */
package util

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.android.Android

val httpEngine: HttpClientEngine = Android.create()

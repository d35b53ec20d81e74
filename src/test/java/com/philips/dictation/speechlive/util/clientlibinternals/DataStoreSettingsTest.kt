package com.philips.dictation.speechlive.util.clientlibinternals

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreSettingsTest {

  private val settings = DataStoreSettings(ApplicationProvider.getApplicationContext())

  @Test
  fun storedValueIsReadBackAndRemovedKeyFallsBackToDefault() {
    settings.put("server", "https://example.invalid")
    assertTrue(settings.exists("server"))
    assertEquals("https://example.invalid", settings.get("server", ""))

    settings.remove("server")
    assertFalse(settings.exists("server"))
    assertEquals("none", settings.get("server", "none"))
  }

}

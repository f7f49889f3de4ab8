/*
 * Checks how DiagnosticsLog renders entries and notes into UI lines, and that a new instance over
 * the same SecretStore reads the lines back, trimmed to the newest.
 */
package com.quarolix.android.tunnel

import androidx.test.core.app.ApplicationProvider
import com.quarolix.android.tunnel.ipc.UiLogLine
import com.quarolix.ladder.LogEntry
import com.quarolix.stubs.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiagnosticsLogTest {
    private lateinit var secrets: SecretStore

    @Before
    fun keystore() {
        AndroidKeyStoreStandIn.install()
        secrets = SecretStore(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun rendersOnlyTheFieldsALineHas() {
        val log = DiagnosticsLog(secrets)
        log.record(LogEntry(1, 3, 2, 443, "attempt"))
        log.record(LogEntry(2, null, 2, null, "fell back"))
        log.note("started", atMs = 3)
        // LogEntry(1, 3, 2, 443, "attempt") renders as "loc=3 rung=2 port=443 attempt". With
        // location and port null only "rung=2" stays, and a note gets no prefix at all.
        assertEquals(
            listOf(UiLogLine(1, "loc=3 rung=2 port=443 attempt"), UiLogLine(2, "rung=2 fell back"), UiLogLine(3, "started")),
            log.uiLines(),
        )
    }

    @Test
    fun keepsTheNewest600LinesAcrossARestart() {
        val log = DiagnosticsLog(secrets)
        repeat(605) { log.note("line $it", atMs = it.toLong()) }
        // A fresh instance reads back what the first one stored.
        val restored = DiagnosticsLog(secrets).uiLines()
        assertEquals(600, restored.size)
        assertEquals("line 5", restored.first().text)
        assertEquals("line 604", restored.last().text)
    }
}

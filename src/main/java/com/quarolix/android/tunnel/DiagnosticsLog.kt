package com.quarolix.android.tunnel

import com.quarolix.android.tunnel.ipc.UiLogLine
import com.quarolix.ladder.LadderLog
import com.quarolix.ladder.LogEntry
import java.util.ArrayDeque
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable

/**
 * Diagnostics ring buffer, capped at [MAX_LINES] lines and persisted as JSON in
 * the [SecretStore] after every added line.
 */
class DiagnosticsLog(store: SecretStore) : LadderLog {
    @Serializable
    data class Line(val atMs: Long, val locationId: Int?, val rung: Int?, val port: Int?, val message: String)

    val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
    val lines = ArrayDeque<Line>()
    val persist: (String) -> Unit = { store.put(LOG_FILE, it.toByteArray(Charsets.UTF_8)) }

    /** Fired after each added line. */
    @Volatile var listener: (() -> Unit)? = null

    init {
        // Restore the persisted ring; unreadable data is ignored.
        store.getString(LOG_FILE)?.let {
            // A corrupt or undecodable file yields an empty ring instead of failing construction.
            runCatching { json.decodeFromString(ListSerializer(Line.serializer()), it) }.getOrNull()
        }?.forEach { lines.addLast(it) }
    }

    override fun record(entry: LogEntry) {
        add(Line(entry.atMs, entry.locationId, entry.rung, entry.port, entry.message))
    }

    /** Records an event that carries no location, rung or port. */
    fun note(message: String, atMs: Long = System.currentTimeMillis()) {
        add(Line(atMs, null, null, null, message))
    }

    /** Appends a line, trims the ring and persists it. */
    fun add(line: Line) {
        synchronized(this) {
            lines.addLast(line)
            // Drops the oldest lines so at most 600 remain; a restored file longer than that is
            // trimmed on the first add.
            while (lines.size > MAX_LINES) lines.removeFirst()
            // The whole ring is rewritten on every add, so each line costs one full serialization
            // of up to 600 entries.
            persist(json.encodeToString(ListSerializer(Line.serializer().nullable), lines.toList()))
        }
        // Invoked outside the lock so a listener calling uiLines() from another thread does not
        // wait on this add.
        listener?.invoke()
    }

    @Synchronized
    fun uiLines(): List<UiLogLine> = lines.map { UiLogLine(it.atMs, render(it)) }

    private companion object {
        const val MAX_LINES = 600
        const val LOG_FILE = "diagnostics.json"
        /**
         * Absent fields are omitted, e.g. rung 2 and port 443 with no location render as "rung=2
         * port=443 msg".
         */
        fun render(l: Line): String = buildString {
            l.locationId?.let { append("loc=").append(it).append(' ') }
            l.rung?.let { append("rung=").append(it).append(' ') }
            l.port?.let { append("port=").append(it).append(' ') }
            append(l.message)
        }
    }
}

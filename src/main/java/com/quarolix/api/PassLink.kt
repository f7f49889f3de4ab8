package com.quarolix.api

import kotlin.text.Regex

/**
 * Pulls a pass token out of text the app received. The user may paste a bare token or a share
 * link whose path is `r/{pass_token}`.
 */
object PassLink {
    /** A pass token: 16 to 128 chars of [A-Za-z0-9_-]. */
    @JvmField
    val tokenShape = Regex("""^[A-Za-z0-9_-]{16,128}$""")

    fun tokenFrom(input: String): String? {
        val s = input.trim()
        if (s.isEmpty()) return null
        if (tokenShape.matches(s)) return s // bare token
        // Drop any scheme and host.
        val path = s.substringAfter("://", s).substringAfter('/', "")
        val candidate = if (path.startsWith("r/")) path.removePrefix("r/") else path
        // Strip query/fragment and any trailing slashes.
        val last = candidate.substringBefore('?').substringBefore('#').trimEnd('/')
        // Only a token under r/ counts, so a path of just a token is rejected.
        return if (path.startsWith("r/") && tokenShape.matches(last)) last else null
    }
}

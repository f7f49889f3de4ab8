/*
 * Checks which inputs PassLink.tokenFrom turns into a token: a bare token, or a link whose path is
 * /r/ followed by the token.
 */
package com.quarolix.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PassLinkTest {
    private val token = "AbCdEfGh12345678_-xy"

    @Test
    fun readsBareTokensAndShareLinks() {
        // Surrounding whitespace is trimmed, and a trailing slash, query or fragment after the
        // token is ignored.
        assertEquals(token, PassLink.tokenFrom("  $token "))
        assertEquals(token, PassLink.tokenFrom("https://tunnel-service.example/r/$token"))
        assertEquals(token, PassLink.tokenFrom("https://tunnel-service.example/r/$token/?utm=x#top"))
    }

    @Test
    fun rejectsOtherPathsShortTokensAndBlanks() {
        // A token at the root or under /p/, a token as short as "short", and blank input all give
        // null.
        assertNull(PassLink.tokenFrom("https://tunnel-service.example/$token"))
        assertNull(PassLink.tokenFrom("https://tunnel-service.example/p/$token"))
        assertNull(PassLink.tokenFrom("https://tunnel-service.example/r/short"))
        assertNull(PassLink.tokenFrom("   "))
    }
}

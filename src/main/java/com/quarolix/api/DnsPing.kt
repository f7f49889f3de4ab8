package com.quarolix.api

import java.security.SecureRandom

/** The DNS ping's randomiser. */
object DnsPing {
    /**
     * One SecureRandom instance is shared by every caller of this object.
     */
    val random = SecureRandom()

    data class Result(val ok: Boolean, val ms: Long, val why: String)
}

package com.quarolix.api

import kotlinx.serialization.Serializable

/** AmneziaWG obfuscation parameters of an "amneziawg" transport; every one may be absent. */
@Serializable
data class ApiAwgParams(
    val jc: Int? = null,
    val jmin: Int? = null,
    val jmax: Int? = null,
    val s1: Int? = null,
    val s2: Int? = null,
    val s3: Int? = null,
    val s4: Int? = null,
    val h1: String? = null,
    val h2: String? = null,
    val h3: String? = null,
    val h4: String? = null,
    val i1: String? = null,
    val i2: String? = null,
    val i3: String? = null,
    val i4: String? = null,
    val i5: String? = null,
)

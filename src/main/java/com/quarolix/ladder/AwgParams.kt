package com.quarolix.ladder

// AmneziaWG obfuscation parameters; any of them may be absent (null).
data class AwgParams(
    val jc: Int?,
    val jmin: Int?,
    val jmax: Int?,
    val s1: Int?,
    val s2: Int?,
    val s3: Int?,
    val s4: Int?,
    val h1: String?,
    val h2: String?,
    val h3: String?,
    val h4: String?,
    val i1: String?,
    val i2: String?,
    val i3: String?,
    val i4: String?,
    val i5: String?,
)

package com.quarolix.ladder

/** The ladder's copy of the API policy: countries (ISO codes) where stealth comes first. */
data class Policy(val obfuscateFirstIn: Set<String>)

package com.quarolix.android.app.ui

/**
 * An open-source library notice.
 */
class Notice(
    /** Project / component name. */
    val name: String,
    /** Attribution line. */
    val holders: String,
    /** The licence the component is distributed under. */
    val licence: Licence,
)

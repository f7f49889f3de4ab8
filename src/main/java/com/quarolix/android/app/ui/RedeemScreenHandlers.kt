package com.quarolix.android.app.ui

import androidx.compose.runtime.MutableState

// Puts a scanned code into the link field, marks it consumed and submits
// both trimmed fields through `onRedeem`.
internal fun handleScannedCode(
    scanned: String?,
    onScannedConsumed: () -> Unit,
    onRedeem: (link: String, deviceName: String) -> Unit,
    link: MutableState<String>,
    name: MutableState<String>,
) {
    // A null scan does nothing; the callback is not invoked and no fields change.
    val raw = scanned ?: return
    // The untrimmed text is shown in the field, while only trimmed values go to onRedeem.
    link.value = raw
    // The scan is marked consumed before submitting, so a recomposition will not resubmit the same
    // code.
    onScannedConsumed()
    onRedeem(raw.trim(), name.value.trim())
}

/*
 * Fills the devices list from a snapshot. It shows one row per device when any exist, a loading
 * row while the snapshot reports busy, and otherwise a failure row with a retry button. The shared
 * set of in-flight ids is passed down to each row's actions, so a tap can mark its own removal.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.res.stringResource
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.ListRow
import com.quarolix.android.tunnel.ipc.Snapshot

@Composable
internal fun ColumnScope.DevicesList(
    snapshot: Snapshot,
    state: MutableState<Set<Long>>,
    onRemove: (Long) -> Unit,
    onRetry: () -> Unit,
) {
    // A non-empty device list is checked before busy, so a snapshot that is busy but already holds
    // devices still shows them.
    if (snapshot.devices.isNotEmpty()) {
        // Keying by id keeps each row's remembered click handler with its device when the list
        // reorders or shrinks.
        snapshot.devices.forEach { d ->
            key(d.id) {
                // Ids in the shared set are removals in flight. Those rows show a waiting state.
                val removing = d.id in state.value
                ListRow(
                    title = d.name,
                    subtitle = if (d.isThisDevice) stringResource(R.string.pass_this_device) else null,
                    trailing = { DeviceRowActions(removing, d, onRemove, state) },
                )
            }
        }
    } else if (snapshot.busy != null) {
        ListRow(title = stringResource(R.string.pass_devices_loading)) { Waiting() }
    } else {
        // Reached when there are no devices and busy is null. Retry is left entirely to the
        // caller's onRetry.
        ListRow(title = stringResource(R.string.pass_devices_failed)) {
            IconButton(onClick = onRetry) { Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.action_try_again)) }
        }
    }
}

/*
 * Picks the trailing control for one device row. It shows a waiting indicator while a removal is
 * in flight, nothing for devices that are not revocable or are the current one, and a danger
 * button otherwise.
 */
package com.quarolix.android.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.DangerSmallButton
import com.quarolix.android.tunnel.ipc.UiDevice

@Composable
fun DeviceRowActions(removing: Boolean, device: UiDevice, onRemove: (Long) -> Unit, state: MutableState<Set<Long>>) {
    when {
                        removing -> Waiting(stringResource(R.string.busy_removing))
                        // The current device and non-revocable devices get no control, so they
                        // cannot be removed from this row.
                        !device.revocable || device.isThisDevice -> Unit
                        else -> {
                            // Mark the device as being removed before asking for its removal
                            val forget = remember(device, onRemove) {
                                {
                                    // The id goes into the shared set first, so the row shows
                                    // waiting on the next recomposition. A duplicate id leaves the
                                    // set unchanged.
                                    state.value = state.value + device.id
                                    onRemove(device.id)
                                }
                            }
                            DangerSmallButton(stringResource(R.string.pass_remove_device), forget)
                        }
                    }
}

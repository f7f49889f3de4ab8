/*
 * RedeemScreenBody takes the color scheme, the current Snapshot, the shared link and name states
 * and the scan and redeem callbacks when it is built, and its invoke lays them out as one
 * scrolling, centered column. The column holds a logo lockup picked by whether the scheme is dark,
 * a GlassCard wrapping RedeemForm, and a full-width scan button. RedeemForm is handed the same
 * MutableState instances the caller passed in, so text it writes into link or name is seen by
 * whoever else holds them. The Snapshot gates the scan button through its busy field.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.GhostButton
import com.quarolix.android.app.ui.kit.GlassCard
import com.quarolix.android.app.ui.kit.KoraIcons
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.tunnel.ipc.Snapshot

/**
 * The state holders and callbacks are fixed at construction, so a new instance is needed to point
 * the screen at different state.
 */
class RedeemScreenBody(
    private val colors: KoraColors,
    private val onScan: () -> Unit,
    private val snapshot: Snapshot,
    private val link: MutableState<String>,
    private val name: MutableState<String>,
    private val onRedeem: (String, String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: BoxScope
    ) {
        // verticalScroll comes before padding, so the padding sits inside the scrolling content
        // and scrolls with it. The three children are spaced KoraSpace.s6 apart.
        Column(
                modifier =
                        Modifier.fillMaxSize()
                                .verticalScroll(rememberScrollState())
                                .padding(
                                        start = KoraSpace.s4,
                                        top = KoraSpace.s7,
                                        end = KoraSpace.s4,
                                        bottom = KoraSpace.s6,
                                ),
                verticalArrangement = Arrangement.spacedBy(KoraSpace.s6),
                horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The lockup variant follows the active color scheme.
            Image(
                    painter =
                            painterResource(
                                    if (colors.isDark) {
                                        // With width 200.dp and ratio 1686f / 384f (about 4.39),
                                        // either variant is laid out roughly 45.5 dp tall.
                                        R.drawable.kora_lockup
                                    } else {
                                        R.drawable.kora_lockup_lightground
                                    },
                            ),
                    contentDescription = stringResource(R.string.app_name),
                    modifier = Modifier.width(200.dp).aspectRatio(1686f / 384f),
            )
            // Alignment.Start inside the card overrides the outer column's centering for the form.
            GlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.Start,
            ) {
                // onRedeem goes to RedeemForm unchanged, so a submit from the form calls the
                // constructor callback directly.
                Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(KoraSpace.s5)
                ) { RedeemForm(snapshot, link = link, name = name, onRedeem = onRedeem) }
            }
            // Any non-null snapshot.busy disables scanning, and the click is handed straight to
            // onScan.
            GhostButton(
                    text = stringResource(R.string.redeem_scan),
                    onClick = onScan,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = snapshot.busy == null,
                    icon = KoraIcons.Scan,
            )
        }
    }
}

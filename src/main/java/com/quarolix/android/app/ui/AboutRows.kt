/*
 * Renders the three tappable rows of an about section: diagnostics, a shortcut to the system VPN
 * settings, and licences. The diagnostics and licences rows hand their taps to caller callbacks,
 * while the VPN row starts the platform settings activity itself through the given context. Each
 * row draws a chevron in the muted colour.
 */
package com.quarolix.android.app.ui

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.ListRow
import com.quarolix.android.app.ui.theme.KoraColors

@Composable
internal fun ColumnScope.AboutRows(context: Context, onDiagnostics: () -> Unit, onLicences: () -> Unit, colors: KoraColors) {
    ListRow(
        stringResource(R.string.about_diagnostics),
        subtitle = stringResource(R.string.about_diagnostics_help),
        selectable = false,
        onClick = onDiagnostics,
        trailing = { Chevron(colors.muted) },
    )
    // The click lambda is remembered per context, so recompositions reuse one instance. It
    // launches Settings.ACTION_VPN_SETTINGS directly.
    ListRow(
        stringResource(R.string.action_block_without_vpn),
        subtitle = stringResource(R.string.action_block_without_vpn_help),
        selectable = false,
        onClick = remember(context) { { context.startActivity(Intent(Settings.ACTION_VPN_SETTINGS)) } },
        trailing = { Chevron(colors.muted) },
    )
    ListRow(
        stringResource(R.string.licences_title),
        subtitle = stringResource(R.string.about_licences_help),
        selectable = false,
        onClick = onLicences,
        trailing = { Chevron(colors.muted) },
    )
}

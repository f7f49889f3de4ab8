/*
 * Draws the main screen body: a top bar with the about action, then a scrolling column holding one
 * status card and one pass row. The card is picked by a fixed priority. An ended pass wins over
 * every status string, then the offline, sign-in, can't-reach and could-not-start statuses are
 * checked in turn, and any other status falls through to the connect card. The pass row is picked
 * from the ended flag alone.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.quarolix.android.app.ui.kit.KoraTopBar
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.android.tunnel.ipc.UiPass

@Composable
internal fun BoxScope.AuroraBackgroundContent(onAbout: () -> Unit, ended: Boolean, onBuyAgain: () -> Unit, status: String, onConnect: () -> Unit, snapshot: Snapshot, onLocations: () -> Unit, onConnectStealth: () -> Unit, onDisconnect: () -> Unit, pass: UiPass, timeLeft: Long) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      KoraTopBar(onAbout)
      // The weight gives this column all the height left under the top bar, so only the cards
      // scroll while the bar stays in place.
      Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(start = KoraSpace.s4, top = KoraSpace.s2, end = KoraSpace.s4, bottom = KoraSpace.s4), verticalArrangement = Arrangement.spacedBy(KoraSpace.s5), horizontalAlignment = Alignment.Start) {
        // With ended true the status is ignored when picking the card, so an ended pass with
        // "device_offline" still shows the ended card.
        if(ended) {
          com.quarolix.android.app.ui.EndedCard(onBuyAgain)
          }
          else  {
            if(status == "device_offline") {
              com.quarolix.android.app.ui.OfflineCard(onConnect)
              }
              else  {
                // The sign-in card retries with the same connect callback.
                if(status == "wifi_needs_sign_in") {
                  com.quarolix.android.app.ui.SignInCard(onConnect)
                  }
                  else  {
                    if(status == "cant_reach") {
                      CantReachCard(snapshot, onLocations, onConnectStealth, onDisconnect)
                      }
                      else  {
                        if(status == "could_not_start") {
                          com.quarolix.android.app.ui.CouldNotStartCard(onConnect, onDisconnect)
                          }
                          else  {
                            com.quarolix.android.app.ui.ConnectCard(snapshot, onConnect, onDisconnect, onLocations)
                          }
                        }
                      }
                    }
                  }
                  if(ended) {
                    com.quarolix.android.app.ui.PassEndedRow(pass)
                    }
                    else  {
                      // The offline flag is true only for the exact string "device_offline"; any
                      // other status, including "cant_reach", passes false.
                      com.quarolix.android.app.ui.TimeLeftRow(pass, timeLeft, status == "device_offline")
                    }
                  }
                }
              }

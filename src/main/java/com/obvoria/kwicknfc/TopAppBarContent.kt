/*
 * Builds a Material 3 top app bar with a fixed "NFC Payments" title. Its actions slot is filled
 * from TopAppBarActionsContent, passing through the menu flag, context, saved user and dialog
 * flags given to this class.
 */
package com.obvoria.kwicknfc

import android.content.Context
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TopAppBarContent(
    private val showMenu: MutableState<Boolean>,
    private val context: Context,
    private val showUpdateDialog: MutableState<Boolean>,
    private val showLogViewer: MutableState<Boolean>,
    private val showTipSuggestionsDialog: MutableState<Boolean>,
    private val savedUserUUID: MutableState<String?>,
    private val showManualPaymentDialog: MutableState<Boolean>,
    private val showBatchDialog: MutableState<Boolean>,
    private val showLogoutDialog: MutableState<Boolean>,
) {
    /**
     * Opt-in for the ExperimentalMaterial3Api marking on the Material 3 bar API used below.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        TopAppBar(title = {
            Text("NFC Payments")
        }, actions = {
            TopAppBarActionsContent(showMenu, context, showUpdateDialog, showLogViewer, showTipSuggestionsDialog, savedUserUUID, showManualPaymentDialog, showBatchDialog, showLogoutDialog)(this)
        })
    }
}

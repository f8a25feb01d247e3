/*
 * Draws the top bar's overflow icon and the dropdown it opens. One showMenu flag is shared between
 * them: the icon sets it, dismissal clears it, and TopBarDropdownMenuContent receives it along
 * with the dialog flags and the saved user state.
 */
package com.obvoria.kwicknfc

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TopAppBarActionsContent(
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
    // Overflow menu button and its dropdown in the top app bar actions slot
    @Composable
    operator fun invoke(rowScope: RowScope) {
        IconButton(onClick = {
            showMenu.value = true
        }) {
            Icon(Icons.Default.MoreVert, contentDescription = "Menu")
        }
        // expanded follows showMenu.value, so any writer of that state, including the dropdown
        // content it is passed to, opens or closes the menu.
        DropdownMenu(expanded = showMenu.value, onDismissRequest = {
            showMenu.value = false
        }) {
            // The context and every MutableState are passed by reference, so changes made inside
            // the menu content reach every reader of the same state objects.
            TopBarDropdownMenuContent(context, showMenu, showUpdateDialog, showLogViewer, showTipSuggestionsDialog, savedUserUUID, showManualPaymentDialog, showBatchDialog, showLogoutDialog)
        }
    }
}

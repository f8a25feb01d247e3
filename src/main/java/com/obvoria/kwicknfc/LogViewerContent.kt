/*
 * Renders a log viewer panel: a header with Refresh, Share and Close buttons, a row of day-range
 * chips and a Problems toggle, then either an empty-state message or a lazy list of the given
 * lines. It does no filtering itself; it only writes the caller-owned days, problemsOnly and
 * refreshKey holders and shows whatever shown list it receives. Share reads the current day range
 * and reports failures in a toast.
 */
package com.obvoria.kwicknfc

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Scrollable, filterable view of the diagnostic log with a day-range filter
 * and a "Problems" toggle.
 */
@Composable
internal fun LogViewerContent(
    shown: List<String>,
    context: Context,
    onDismiss: () -> Unit,
    refreshKey: MutableState<Int>,
    days: MutableState<Int>,
    problemsOnly: MutableState<Boolean>,
) {
    // refreshKey/days/problemsOnly are MutableState holders; reading .value here
    // makes changes to them recompose this content.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "KwickNFC Log",
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f)
            )
            // Nothing here reads refreshKey; bumping it (0 to 1, say) only signals the caller's
            // code keyed on it to rebuild shown.
            TextButton(onClick = { refreshKey.value = refreshKey.value + 1 }) { Text("Refresh") }
            TextButton(onClick = { shareLogs(context, days) }) { Text("Share") }
            TextButton(onClick = onDismiss) { Text("Close") }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // One chip is selected only when days is 1, 3 or 7; any other value leaves all three
            // unselected, and tapping the selected chip just sets the same value again.
            listOf(1, 3, 7).forEach { d ->
                FilterChip(
                    selected = days.value == d,
                    onClick = { days.value = d },
                    label = { Text("${d}d") },
                    modifier = Modifier.padding(end = 8.dp)
                )
            }
            // This toggle is independent of the day chips, so both filters can be active together.
            FilterChip(
                selected = problemsOnly.value,
                onClick = { problemsOnly.value = !problemsOnly.value },
                label = { Text("Problems") }
            )
            Spacer(Modifier.weight(1f))
            Text(
                // Always show the raw count, including zero.
                "${shown.size} lines, newest first",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        }
        // The message depends only on problemsOnly, not on the selected day range.
        if (shown.isEmpty()) {
            Text(
                text = if (problemsOnly.value) "No problems logged in this period." else "No log entries yet.",
                modifier = Modifier.padding(top = 24.dp)
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Rows are addressed by position, so each LogEntry call gets the whole list plus
                // its index.
                items(shown.size) { i -> LogEntry(shown, i) }
            }
        }
    }
}

/**
 * days is read at click time, so sharing uses whichever range chip is selected at that moment.
 */
private fun shareLogs(context: Context, days: MutableState<Int>) {
    try {
        context.startActivity(EventLog.shareIntent(context, days.value))
    } catch (e: Exception) {
        Toast.makeText(context, "Could not share logs: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

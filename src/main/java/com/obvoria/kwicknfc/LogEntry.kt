package com.obvoria.kwicknfc

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * One line of the log viewer; lines that EventLog counts as problems are shown in the error
 * colour.
 */
@Composable
internal fun LogEntry(shown: List<String>, i: Int) {
    val line = shown[i]
    Text(
        text = line,
        style = MaterialTheme.typography.bodySmall,
        fontFamily = FontFamily.Monospace,
        color = if (EventLog.isProblemLine(line)) MaterialTheme.colorScheme.error
        else MaterialTheme.colorScheme.onSurface,
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)
    )
    HorizontalDivider()
}

/**
 * "View Logs": full-screen viewer of the newest log lines of the chosen days, optionally only the
 * problem lines. Refresh, a day chip or the Problems chip reads the log again.
 */
@Composable
internal fun LogViewerDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val refreshKey = remember { mutableStateOf(0) }
    val days = remember { mutableStateOf(1) }
    val problemsOnly = remember { mutableStateOf(false) }
    val shown = remember(refreshKey.value, days.value, problemsOnly.value) {
        val lines = EventLog.readLinesNewestFirst(days.value)
        if (problemsOnly.value) lines.filter { EventLog.isProblemLine(it) } else lines
    }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize()) {
            LogViewerContent(shown, context, onDismiss, refreshKey, days, problemsOnly)
        }
    }
}

package com.obvoria.kwicknfc

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * "Tip Suggestions": edits the three tip percentages the tip prompt offers. Save is enabled only
 * for three different whole percentages within 1..100 (AppSettingsManager.isValidTipPercents);
 * Defaults refills the fields with AppSettingsManager's defaults.
 */
@Composable
internal fun TipSuggestionsDialog(
    current: List<Int>,
    onSave: (List<Int>) -> Unit,
    onDismiss: () -> Unit
) {
    val fields = remember { List(3) { i -> mutableStateOf(current.getOrNull(i)?.toString() ?: "") } }
    val parsed = fields.map { it.value.trim().toIntOrNull() }
    val valid = parsed.all { it != null } && AppSettingsManager.isValidTipPercents(parsed.filterNotNull())

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Tip Suggestions") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text("Percentages offered on the tip screen:")
                Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    fields.forEachIndexed { i, field ->
                        OutlinedTextField(
                            value = field.value,
                            onValueChange = { v -> field.value = v.filter { it.isDigit() }.take(3) },
                            label = { Text("Tip ${i + 1} %") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.weight(1f).padding(end = if (i < 2) 8.dp else 0.dp)
                        )
                    }
                }
                if (!valid) {
                    Text(
                        "Enter three different percentages from 1 to 100.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
                TextButton(onClick = {
                    AppSettingsManager.getDefaultTipPercents().forEachIndexed { i, p -> fields[i].value = p.toString() }
                }) { Text("Defaults") }
            }
        },
        confirmButton = {
            Button(onClick = { onSave(parsed.filterNotNull()) }, enabled = valid) { Text("Save") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    )
}

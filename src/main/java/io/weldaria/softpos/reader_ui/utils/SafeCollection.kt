package io.weldaria.softpos.reader_ui.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Collects [flow] in a new coroutine of this scope, but only while [lifecycleOwner] is at least
 * STARTED, so [action] never runs once that owner (a fragment's view) is stopped or destroyed.
 * Returns at once, so several flows can be collected side by side.
 */
fun <T> CoroutineScope.safeCollection(
    flow: Flow<T>,
    lifecycleOwner: LifecycleOwner,
    action: suspend (T) -> Unit
): Job = launch {
    flow.flowWithLifecycle(lifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect { action(it) }
}

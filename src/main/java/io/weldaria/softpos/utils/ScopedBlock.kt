package io.weldaria.softpos.utils

import kotlinx.coroutines.CoroutineScope

// Wraps a suspend block so it can run as a coroutine scope body
fun <T> asScopedBlock(block: suspend () -> T): suspend CoroutineScope.() -> T = { block() }

package io.weldaria.softpos.kernelsdk

// The decoders' cursor step under the names the device decoders import it by: each is VasKt.v.

fun advanceIndex(first: Any?, second: Any?) = VasKt.v(first, second)

fun advanceCursor(first: Any?, second: Any?) = VasKt.v(first, second)

fun advanceChainCursor(first: Any?, second: Any?) = VasKt.v(first, second)

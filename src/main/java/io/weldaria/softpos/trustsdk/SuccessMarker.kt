/*
 * Empty class whose only non-private constructor takes a DefaultConstructorMarker and ignores it.
 */
package io.weldaria.softpos.trustsdk

import kotlin.jvm.internal.DefaultConstructorMarker

internal class SuccessMarker private constructor() {
    constructor(marker: DefaultConstructorMarker?) : this()
}

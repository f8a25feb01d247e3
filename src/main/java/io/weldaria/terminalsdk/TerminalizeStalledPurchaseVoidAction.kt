/*
 * Holds a terminal, an id and a listener so that invoking this no-argument function later calls
 * terminalizeStalledPurchaseVoid with them.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendPurchaseVoidListener
import kotlin.jvm.internal.Lambda

internal class TerminalizeStalledPurchaseVoidAction(

    private val terminal: Terminal,

    private val id: String,

    private val listener: SendPurchaseVoidListener

) : Lambda<Unit>(0),

Function0<Unit> {

override fun invoke() {

    voidStalledPurchase()

}

public fun voidStalledPurchase() {

    terminal.terminalizeStalledPurchaseVoid(id, listener)

}






}

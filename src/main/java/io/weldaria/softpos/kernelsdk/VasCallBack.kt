/*
 * Declares a single callback that passes a VasState to implementers.
 */
package io.weldaria.softpos.kernelsdk

interface VasCallBack {
    fun updateState(vasState: VasState)
}

/*
 * Callbacks for the reader UI being displayed and being closed.
 */
package io.weldaria.softpos.reader_ui

interface ReaderUIDisplayListener {
    fun onDisplayed()
    fun onClosed()
}

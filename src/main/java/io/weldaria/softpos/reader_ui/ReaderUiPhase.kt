/*
 * Enumerates thirteen named phases of the reader screen, with no behavior attached.
 */
package io.weldaria.softpos.reader_ui

enum class ReaderUiPhase {
    Idle,
    Waiting,
    Reading,
    Retry,
    CardRead,
    Dcc,
    Processing,
    RoutingAwaitingExecute,
    RoutingAwaitingInstallmentSelection,
    Pin,
    Success,
    Error,
    Closed
}

package io.weldaria.terminalsdk.listeners

/**
 * A [SendTransactionListener] for a purchase with a tip; the SDK tells it apart by its type and
 * sends the tip with the purchase.
 */
interface SendPurchaseWithTipListener : SendTransactionListener

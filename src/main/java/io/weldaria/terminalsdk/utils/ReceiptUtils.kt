package io.weldaria.terminalsdk.utils

import android.content.Context
import io.weldaria.terminalsdk.data.dto.ReconciliationResponse
import io.weldaria.terminalsdk.data.dto.TransactionResponse

/**
 * Converts event receipt data to image using TransactionReceiptActivity.
 *
 * ATTENTION: [context] must be current activity context
 *
 * @param context Context used for bitmap generation
 * @param receiptWidth Optional custom receipt width.
 * @param fontSize Optional custom font size for receipt text
 * @param bitmapListener Callback to handle the resulting bitmap or error
 */
public fun TransactionResponse.Event.ReceiptData.toImage(
    context: Context,
    receiptWidth: Int? = 384,
    fontSize: Int? = 1,
    bitmapListener: BitmapListener
) {
    // The width and font size reach the activity helper as given, so an explicit null from the
    // caller is not replaced by 384 or 1 here.
    TransactionReceiptActivity.linkToBitmap(
        context,
        this,
        bitmapListener,
        receiptWidth,
        fontSize
    )
}

/**
 * Converts event receipt data to image using TransactionReceiptActivity with default width.
 *
 * ATTENTION: [context] must be current activity context
 *
 * @param context Context used for bitmap generation
 * @param bitmapListener Callback to handle the resulting bitmap or error
 */
public fun TransactionResponse.Event.ReceiptData.toImage(
    context: Context,
    bitmapListener: BitmapListener
) {
    // Repeats the 384 and 1 defaults of the full overload, so keep them in step. Java callers
    // cannot use Kotlin default arguments, and these fixed overloads give them the short forms.
    toImage(context, receiptWidth = 384, fontSize = 1, bitmapListener)
}

/**
 * Converts event receipt data to image using TransactionReceiptActivity with custom width.
 *
 * ATTENTION: [context] must be current activity context
 *
 * @param context Context used for bitmap generation
 * @param receiptWidth Optional custom receipt width.
 * @param bitmapListener Callback to handle the resulting bitmap or error
 */
public fun TransactionResponse.Event.ReceiptData.toImage(
    context: Context,
    receiptWidth: Int?,
    bitmapListener: BitmapListener
) {
    // Only the font size is fixed at 1. A null width is forwarded as null, not turned into 384.
    toImage(context, receiptWidth, fontSize = 1, bitmapListener)
}

/**
 * Converts reconciliation response to image using ReconcileReceiptActivity.
 *
 * ATTENTION: [context] must be current activity context
 *
 * @param context Context used for bitmap generation
 * @param receiptWidth Optional custom receipt width.
 * @param fontSize Optional custom font size for receipt text
 * @param bitmapListener Callback to handle the resulting bitmap or error
 */
public fun ReconciliationResponse.toImage(
    context: Context,
    receiptWidth: Int? = 384,
    fontSize: Int? = 1,
    bitmapListener: BitmapListener
) {
    // Same forwarding as the event receipt: a null width or font size reaches
    // ReconcileReceiptActivity unchanged.
    ReconcileReceiptActivity.linkToBitmap(
        context,
        this,
        bitmapListener,
        receiptWidth,
        fontSize
    )
}

/**
 * Converts reconciliation response to image using ReconcileReceiptActivity with default width.
 *
 * ATTENTION: [context] must be current activity context
 *
 * @param context Context used for bitmap generation
 * @param bitmapListener Callback to handle the resulting bitmap or error
 */
public fun ReconciliationResponse.toImage(
    context: Context,
    bitmapListener: BitmapListener
) {
    // Must match the 384 and 1 defaults above and those of the event receipt overloads.
    toImage(context, receiptWidth = 384, fontSize = 1, bitmapListener)
}

/**
 * Converts reconciliation response to image using ReconcileReceiptActivity with custom width.
 *
 * ATTENTION: [context] must be current activity context
 *
 * @param context Context used for bitmap generation
 * @param receiptWidth Optional custom receipt width.
 * @param bitmapListener Callback to handle the resulting bitmap or error
 */
public fun ReconciliationResponse.toImage(
    context: Context,
    receiptWidth: Int?,
    bitmapListener: BitmapListener
) {
    // A null width stays null here, unlike in the two-argument overload.
    toImage(context, receiptWidth, fontSize = 1, bitmapListener)
}

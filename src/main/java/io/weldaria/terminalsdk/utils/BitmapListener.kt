package io.weldaria.terminalsdk.utils

import android.graphics.Bitmap

/**
 * Receives a rendered receipt image once; null when the receipt could not be rendered.
 */
interface BitmapListener {
    fun result(bitmap: Bitmap?)
}

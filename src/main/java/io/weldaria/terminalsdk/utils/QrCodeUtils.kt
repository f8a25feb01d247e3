/*
 * Renders text as a square black-on-white QR code bitmap: ZXing encodes the content into a bit
 * matrix, which is copied pixel by pixel into an ARGB bitmap; any failure in either step is logged
 * and yields null.
 */
package io.weldaria.terminalsdk.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import timber.log.Timber

object QrCodeUtils {
    @JvmStatic
    @JvmOverloads
    fun generateQrBitmap(content: String, size: Int = 512): Bitmap? {
        val bitMatrix = try {
            MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        } catch (e: Exception) {
            Timber.e(e, "Failed to render QR bitmap")
            return null
        }

        return try {
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    // Pixels are row-major, so (x, y) lands at y*size+x; for size 512, (3, 2) goes
                    // to index 1027.
                    pixels[y * size + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
            bitmap
        } catch (e: Exception) {
            Timber.e(e, "Failed to render QR bitmap")
            null
        }
    }
}

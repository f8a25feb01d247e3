package io.weldaria.softpos.library

import android.view.Gravity

/**
 * Where the PIN pad is placed on the screen, as an Android gravity.
 */
enum class PinPosition(val gravity: Int) {
    BOTTOM_CENTER(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
}

package io.weldaria.softpos.reader_ui

import android.view.Gravity

/**
 * Where the reader panel docks on its display. [gravity] is applied to the panel's layout params.
 */
enum class UiDockPosition(val gravity: Int) {
    BOTTOM_CENTER(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL),
    ABSOLUTE_CENTER(Gravity.CENTER);

    companion object {
        /**
         * Names must match exactly, case included. Null or unknown names give null.
         */
        fun fromNameOrNull(name: String?): UiDockPosition? =
            name?.let { runCatching { valueOf(it) }.getOrNull() }
    }
}

package io.weldaria.softpos.reader_ui.utils

import android.view.Gravity

enum class VerticalUI(val id: Int) {
    CENTER(1),
    TOP(2),
    BOTTOM(3),
    DEFAULT(4);

    companion object {
        /**
         * Takes a raw id. DEFAULT and unknown ids map to BOTTOM, where the reader sheet sits.
         */
        fun verticalLayoutGravity(id: Int): Int {
            return when (id) {
                CENTER.id -> Gravity.CENTER_VERTICAL
                TOP.id -> Gravity.TOP
                BOTTOM.id -> Gravity.BOTTOM
                else -> Gravity.BOTTOM
            }
        }
    }
}

/*
 * Maps a stored numeric id to an Android Gravity constant. DEFAULT and any unknown id, such as 7,
 * fall back to CENTER. START and END follow layout direction, unlike LEFT and RIGHT.
 */
package io.weldaria.softpos.reader_ui.utils

import android.view.Gravity

enum class HorizontalUI(val id: Int) {
    CENTER(1),
    LEFT(2),
    START(3),
    RIGHT(4),
    END(5),
    DEFAULT(6);

    companion object {
        fun horizontalLayoutGravity(id: Int): Int {
            return when (id) {
                CENTER.id -> Gravity.CENTER
                DEFAULT.id -> Gravity.CENTER
                LEFT.id -> Gravity.LEFT
                START.id -> Gravity.START
                RIGHT.id -> Gravity.RIGHT
                END.id -> Gravity.END
                else -> Gravity.CENTER
            }
        }

    }

}

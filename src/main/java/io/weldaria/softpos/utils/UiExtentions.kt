/*
 * Small UI helpers on Context, Activity and text views. They share no state, except that the
 * wide-screen check builds on the width-in-dp conversion and its 600 dp threshold.
 */
package io.weldaria.softpos.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.hardware.display.DisplayManager
import android.util.TypedValue
import android.view.Display
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.textview.MaterialTextView

val Context.secondDisplay: Display?
    get() {
        val displayManager = this.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val displays = displayManager.displays
        return displays.getOrNull(1)  // safely returns null if not present
    }


fun Context.getWidthDp(): Float {
    val metrics = resources.displayMetrics
    // Pixels divided by density give dp: for example, 1080 px at a density of 2.625 gives about
    // 411 dp, below WIDE_SCREENS.
    return metrics.widthPixels / metrics.density
}

const val WIDE_SCREENS = 600f

fun Context.isWideScreenDevice(): Boolean {
    return getWidthDp() >= WIDE_SCREENS
}

fun Activity.hideSystemNavigationBar() {
    val controller = WindowInsetsControllerCompat(window, window.decorView)
    // Hide navigation bar only
    controller.hide(WindowInsetsCompat.Type.navigationBars())
    // Allow temporary visibility on swipe

    WindowInsetsControllerCompat(window, window.decorView).systemBarsBehavior =
        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}

fun Context.alertDialog(
    title: String,
    message: String,
    positiveText: String,
    negativeText: String? = null,
    positiveFun: () -> Unit = { },
    negativeFun: () -> Unit = { }
) {
    AlertDialog.Builder(this).apply {
        // Because the dialog cannot be cancelled, it closes only through its buttons, and each
        // button dismisses it before running its callback.
        setCancelable(false)
        setTitle(title)
        setMessage(message)
        setPositiveButton(positiveText) { dialog, which ->
            dialog.dismiss()
            positiveFun()
        }
        setNegativeButton(negativeText) { dialog, which ->
            dialog.dismiss()
            negativeFun()
        }
        show()
    }
}

fun MaterialTextView.setDynamicText(string: String) {
    // The branches are checked in order, so a length of 9 matches the first range (26sp), lengths
    // 10 to 15 get 20sp, and lengths under 7 or over 15 get 32sp.
    when (string.length) {
        in 7..9 -> {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
        }

        in 9..15 -> {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }

        else -> {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
        }
    }

    text = string
}

fun TextView.textColor(context: Context, color: Int) {
    // color is a color resource id, which ContextCompat resolves to a color value through the
    // given context.
    setTextColor(ContextCompat.getColor(context, color))
}

/*
 * Adjusts inflated layouts to one fixed look. One helper builds an inflater pinned to 270 dpi and
 * a font scale of 1. setFont walks the view tree, enlarging text through setCustomFontSize and
 * icon heights through scaleImage by a step level of about 5% per level above 1. The other helpers
 * set colour, visibility, dp/sp conversions and digit forms.
 */
package io.weldaria.terminalsdk.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.R
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

const val WIDE_SCREENS :    Float = 600f

/**
 * The inflater uses a copy of the activity's configuration with density and font scale overridden,
 * so a layout measures the same on any device and ignores the user's text-size setting. The
 * AppCompat theme wrapper lets AppCompat widgets inflate.
 */
fun Activity.receiptCaptureInflater(): LayoutInflater {
    val currentConfig = this.resources.configuration
    val newConfig = Configuration(currentConfig).apply {
        densityDpi = 270
        fontScale = 1.0f
    }
    val dynamicContext = createConfigurationContext(newConfig)
    val wrapper = ContextThemeWrapper(dynamicContext, R.style.Theme_AppCompat_Light_NoActionBar)
    val inflater = layoutInflater.cloneInContext(wrapper)

    return inflater
}

/**
 * Levels 2 to 10 multiply the pixel size by 1 + (number - 1) * 0.05; for example, 4 gives 1.15, so
 * 20px becomes 23px. Levels 0 and 1 keep the size, and any other value goes through the default
 * setTextSize unit.
 */
fun TextView.setCustomFontSize(number: Int, px: Float) {
    when (number) {
        0 ,1 -> this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        2 -> this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.05f)
        3 -> this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.1f)
        4 -> this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.15f)
        5 -> this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.2f)
        6 -> this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.25f)
        7 -> this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.3f)
        8 -> this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.35f)
        9 -> this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.4f)
        10 -> this.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.45f)
        else -> this.setTextSize(px)
    }
}

/**
 * Recurses into nested groups and rescales each TextView from its current textSize, so calling
 * this twice on one tree compounds the growth.
 */
fun ViewGroup.setFont(fontSize: Int) {
    for (i in 0 until childCount) {
        val childView = getChildAt(i)
        when (childView) {
            is TextView -> {
                childView.setCustomFontSize(fontSize, childView.textSize)
                childView.paint.isAntiAlias = false
            }
            is ImageView -> {
                childView.scaleImage(fontSize)
            }
            is ViewGroup -> {
                childView.setFont(fontSize)
            }
        }
    }
}


private fun scaleRatio(fontSize: Int): Float {
    return 1.0f + (fontSize - 1) * 0.05f
}

/**
 * The height in pixels is scaleRatio times 23, truncated: level 5 gives 1.2 * 23 = 27.6, so 27.
 * Reassigning layoutParams makes the view lay out again.
 */
fun ImageView.scaleImage(fontSize: Int) {
    val newHeight = (scaleRatio(fontSize) * 23f).toInt()
    val layoutParams = this.layoutParams
    layoutParams.height = newHeight
    this.layoutParams = layoutParams
}


fun Context.pixelsToSp(px: Float): Float {
    val displayMetrics = this.resources.displayMetrics
    val sp = px / displayMetrics.scaledDensity
    return sp
}


fun Context.getWidthDp(): Float {
    val displayMetrics: DisplayMetrics = resources.displayMetrics
    val width = displayMetrics.widthPixels
    return width / displayMetrics.density
}



fun TextView.textColor(context: Context, color:Int )  {
      this.setTextColor(ContextCompat.getColor(context, color))
}

/**
 * Null, empty or whitespace-only text hides the view without keeping layout space and leaves its
 * old text in place.
 */
fun TextView.setTextOrHide(text: String?) {
    if (text.isNullOrBlank()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
    }
}


fun String.formatNumberToArabic(): String {
    val result = StringBuilder()
    this.forEach { char ->
        when (char) {
            '0' -> result.append('٠')
            '1' -> result.append('١')
            '2' -> result.append('٢')
            '3' -> result.append('٣')
            '4' -> result.append('٤')
            '5' -> result.append('٥')
            '6' -> result.append('٦')
            '7' -> result.append('٧')
            '8' -> result.append('٨')
            '9' -> result.append('٩')
            else -> result.append(char)
        }
    }
    return result.toString()
}

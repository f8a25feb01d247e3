package io.weldaria.softpos.reader_ui.utils

import android.view.View
import androidx.cardview.widget.CardView
import kotlin.math.min

// Layout-change handler that keeps the corner radius at most half of the card's height.
private fun clampPillCorner(
    maxRadius: Float,
    card: CardView,
    view: View,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int,
    oldLeft: Int,
    oldTop: Int,
    oldRight: Int,
    oldBottom: Int
) {
    val height = bottom - top
    // A zero height means the card is not laid out yet, so the radius is left unchanged.
    if (height > 0) {
        // For example, height 40 with maxRadius 30 gives 20, a full pill.
        val clamped = min(maxRadius, height / 2.0f)
        // The setter is skipped when the radius would not change.
        if (card.radius == clamped) return
        card.radius = clamped
    }
}

fun CardView.clampPillCornerForLegacyApi() = Unit

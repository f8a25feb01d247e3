package io.weldaria.softpos.reader_ui.utils

/**
 * Process-wide placement of the reader sheet on wide screens, as raw HorizontalUI and VerticalUI
 * ids. Both start at DEFAULT.
 */
object UIConfiguration {
    private var horizontalUi: Int = HorizontalUI.DEFAULT.id
    private var verticalUi: Int = VerticalUI.DEFAULT.id

    fun getHorizontalUi(): Int = horizontalUi

    fun getVerticalUi(): Int = verticalUi
}

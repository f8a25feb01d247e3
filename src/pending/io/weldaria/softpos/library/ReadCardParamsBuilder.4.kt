package io.weldaria.softpos.library

class ReadCardParamsBuilder {
    /**
     * Stays null until readerJobCallBack is called; a later call replaces the earlier callback.
     */
    private var _readerJobCallBack: ReaderJobCallBack? = null
    private var _pinPosition: Int = 80

    /**
     * Sets the callback for read card events.
     *
     * @param readerJobCallBack Callback for read card events
     * @return Builder instance for chaining
     */
    fun readerJobCallBack(readerJobCallBack: ReaderJobCallBack): ReadCardParamsBuilder {
        this._readerJobCallBack = readerJobCallBack
        return this
    }

    /**
     * Sets the PIN entry position.
     *
     * Default value: 80
     *
     * @param pinPosition Position value
     * @return Builder instance for chaining
     */
    fun pinPosition(pinPosition: Int): ReadCardParamsBuilder {
        // Any Int is stored as given, with no range check.
        this._pinPosition = pinPosition
        return this
    }
}

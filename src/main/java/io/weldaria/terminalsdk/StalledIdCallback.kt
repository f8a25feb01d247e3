package io.weldaria.terminalsdk

/**
 * Passes the stored id to the callback.
 */
internal class StalledIdCallback(
    private val callback: (String) -> Unit,
    private val id: String,
) : () -> Unit {
    /**
     * The id is fixed at construction, so every call passes the same value.
     */
    override fun invoke() {
        callback(id)
    }
}

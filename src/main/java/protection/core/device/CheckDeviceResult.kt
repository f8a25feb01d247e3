package protection.core.device

/**
 * Cursor of a hidden-string decoder (position).
 */
internal class CheckDeviceResult {
    var position: Int = 0
}

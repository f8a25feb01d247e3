package io.weldaria.terminalsdk.listeners

// Default callback that ignores the given text.
internal object NoOpStringCallback : (String?) -> Unit {
	/**
	 * Takes null as well as text; both are dropped unchanged.
	 */
	override fun invoke(
		value: String?
	) {
	}
}

package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.AuthorizeResponse

// Default callback that ignores the authorize response.
internal object NoOpAuthorizeResponseCallback : (AuthorizeResponse) -> Unit {
	/**
	 * Stateless singleton, so reusing it across many authorizations is harmless.
	 */
	override fun invoke(
		auth: AuthorizeResponse
	) {
	}
}

package io.weldaria.softpos.library

class ReadCardParamsBuilder {

	companion object {
		private var lookupTable: ByteArray? = null
		private var keyOffset: Int = 0

		// Fills the lookup table from its encoded bytes and sets the key offset.
		@JvmStatic
		internal fun loadStringBytes() {
			try {
				val bytes = ByteArray(2384)
				System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 2384)
				lookupTable = bytes
				keyOffset = 0x4c
			} catch (e: Throwable) {
				throw rethrow<RuntimeException>(e)
			}
		}
	}
}

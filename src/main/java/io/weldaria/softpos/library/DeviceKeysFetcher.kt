/*
 * Asks the TrustSDK held by the reader delegate to create two keys in one call, one under the PAN
 * alias and one under the PIN alias, and returns the SDK's Result unchanged. The key type name in
 * each request comes from decode. decode passes each character through a transform method looked
 * up with MethodResolver, XORs it with a fixed mask and narrows the results to chars. Between
 * characters, advance steps the shared translate state.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.reader.obf.reflect.MethodResolver
import io.weldaria.softpos.reader.obf.text.translate
import io.weldaria.softpos.trustsdk.KeyRequest
import io.weldaria.softpos.trustsdk.KeyResult

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope

/**
 * Creates the PAN and PIN keys through TrustSDK.
 */
internal class DeviceKeysFetcher(
    private val delegate: ReaderCoreDelegate,
    private val panAlias: String,
    private val pinAlias: String,
) {

    private companion object {
        private const val DECODE_MASK = -3911677428335786607L

        // Decodes an obfuscated string literal; every character goes through a method resolved at runtime.
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            // One translate object holds the key and the loop position for both passes, and every
            // transform and advance call receives it.
            val state = translate()
            state.key = key
            val values = LongArray(chars.size)
            state.index = 0
            // Only the resolved advance method moves state.index forward, since decode never
            // changes it inside the loop, so the loop ends only if advance does so.
            while (state.index < chars.size) {
                val position = state.index
                values[position] = transform(chars[state.index], state) xor
                    (DECODE_MASK xor 0xff33754fb4e0a814uL.toLong())
                advance(state)
            }
            val decoded = CharArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                // Narrowing through Int to Char keeps only the low 16 bits of each long.
                decoded[state.index] = values[state.index].toInt().toChar()
                advance(state)
            }
            return String(decoded)
        }

        private fun transform(c: Char, state: translate): Long {
            try {
                var method = MethodResolver.findCached(-1869537716)
                if (method == null) {
                    method = MethodResolver.resolve(
                        '\u0000', 10515, 68, -1444421747, false, "",
                        arrayOf<Class<*>>(Integer.TYPE, Any::class.java, Any::class.java)
                    )
                }
                return (method as Method).invoke(null, c.code, state, state) as Long
            } catch (e: Throwable) {
                // Rethrowing the cause unwraps the InvocationTargetException that Method.invoke
                // wraps around failures, so callers see the underlying exception.
                throw e.cause ?: e
            }
        }

        private fun advance(state: translate) {
            try {
                var method = MethodResolver.findCached(-950257382)
                if (method == null) {
                    method = MethodResolver.resolve(
                        '\u0000', 15152, 65, -30738213, false, "",
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    suspend operator fun invoke(scope: CoroutineScope): Result<List<KeyResult>> {
        val sdk = delegate.trustSdk
        // The PAN request comes first, then the PIN request, and intern returns the pooled String
        // for each decoded name.
        val keys = listOf(
            KeyRequest(
                decode("", 53113).intern(), panAlias
            ), KeyRequest(
                decode("", 17597).intern(), pinAlias
            )
        )
        // Any SDK failure stays inside the returned Result rather than being thrown here.
        val result = sdk.createKeys(keys)
        return result
    }

}

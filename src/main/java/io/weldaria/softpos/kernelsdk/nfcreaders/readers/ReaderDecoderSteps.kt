package io.weldaria.softpos.kernelsdk.nfcreaders.readers

// The digraph string decoders (KozenReader, KernelSDKDelegate) call their index steps under the
// compiled name of MelveliaReader's anonymous class `MelveliaReader$enableReader$1`, which is not
// in the tree. The steps are part of the hidden decoder: declared with the callers' signatures,
// they throw.

/** Digraph index steps called as `MelveliaReader$enableReader$1`. */
object MelveliaReaderDigraphSteps {
    @JvmStatic
    fun digraphOffset(
        a: Any?, b: Any?, c: Char, d: Char, e: Any?, f: Any?, g: Char, h: Char, i: Any?, j: Char, k: Any?
    ): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun sameColumnIndex(
        a: Any?, b: Any?, c: Char, d: Char, e: Any?, f: Any?, g: Char, h: Char, i: Any?, j: Char, k: Any?
    ): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
}

typealias `MelveliaReader$enableReader$1` = MelveliaReaderDigraphSteps

package io.weldaria.softpos.kernelsdk.data

/**
 * Interface a card was presented on. [id] is the code the device readers report a card event
 * with; [getType] maps such a code back.
 */
enum class CardType(val id: Int) {
    UNDETERMINED(0),
    CONTACTLESS(1),
    CONTACT(2),
    MAGNETIC(3);

    companion object {
        @JvmStatic
        fun getType(id: Int): CardType = entries.firstOrNull { it.id == id } ?: UNDETERMINED

        // Key steps of the string decoders that call them; the decoder is not in the tree.
        @JvmStatic
        fun unmaskKey(value: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun unmaskInt(value: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}

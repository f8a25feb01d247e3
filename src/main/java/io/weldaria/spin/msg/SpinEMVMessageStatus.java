package io.weldaria.spin.msg;

/**
 * Holds the step of the hidden-string decoders of the spin and kernel classes. The decoder is not
 * in the tree: these steps stop where they are called.
 */
public final class SpinEMVMessageStatus {
    private SpinEMVMessageStatus() {
    }

    public static void advance(Object cursor, Object state) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    public static void advanceIndex(Object cursor, Object state) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}

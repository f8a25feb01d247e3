package io.weldaria.spin;

/**
 * Holds the key-unmasking steps of the hidden-string decoders of the kernel classes. The decoder is
 * not in the tree: these steps stop where they are called.
 */
public final class LocalizationField {
    private LocalizationField() {
    }

    public static int combine(int masked, int key) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    public static int unmask(int masked, int key) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}

package e.b.a;

import java.io.InputStream;

/**
 * Decrypting stream over KernelBuildConfig's encrypted properties asset (block cipher keyed by the
 * caller's key words). The cipher and its key schedule are not in the tree: it is declared with its
 * caller's signature only.
 */
public class InternalReader extends InputStream {
    public InternalReader(InputStream source, int[] keys, byte[] extraKey, int variant, boolean shortForm, int mode) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    @Override
    public int read() {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}

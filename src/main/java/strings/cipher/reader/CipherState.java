package strings.cipher.reader;

/** Block state of TelpoReader's block-cipher string decoder: position and the two block halves. */
public final class CipherState {
    public int index;
    public int left;
    public int right;

    /** Key-schedule step of the decoder; part of the hidden decoder. */
    public static void expandKeys(int[] keys) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    /** Round function of the decoder; part of the hidden decoder. */
    public static int roundF(int half) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }

    /** Block step of the decoder; part of the hidden decoder. */
    public static void store(Object state, Object next) {
        throw new UnsupportedOperationException("hidden decoder not in the tree");
    }
}

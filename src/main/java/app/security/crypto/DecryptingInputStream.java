package app.security.crypto;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends FilterInputStream {

    private static final short scaleFactor = (short) ((Math.sqrt(5) - 1) * Math.pow(2, 15));

    // State for buffering/decryption
    private int pendingByte = Integer.MAX_VALUE;  // lookahead byte to detect padding vs real data
    private int blockCounter = 1;                 // block counter compared against resyncInterval
    private byte[] block = new byte[8];           // current/last ciphertext block
    private byte[] iv = new byte[8];              // current IV for CBC
    private byte[] savedIv = new byte[8];         // temporary IV to carry over after decryptBlock
    private int blockPos = 8;                     // read cursor within `block` (starts at end => triggers refill)
    private int blockLimit = 8;                   // usable length in `block` (<8 when final padding present)
    private int rounds;                           // rounds to iterate in decryptBlock()
    private int mode;                             // operation mode selector (CBC when == 3)

    // Derived 32-bit subkeys used by decryption.
    private int keyA;
    private int keyB;
    private int keyC;
    private int keyD;

    private final int resyncInterval;
    private final int counterLimit;

    private DecryptingInputStream(
            final InputStream ins,
            int[] keyParts,
            final int algorithmVariant,  // 0 => subkeys mixed with the scale constant; otherwise mixed with this value
            byte[] initializationVector, // used only if mode == 3 (CBC)
            final int rounds,           // requested rounds (clamped to [5..16])
            int mode,                    // operation mode selector
            byte paddingIndicator        // unused
    ) throws IOException {
        super(new BufferedInputStream(ins, 4096));

        // Clamp rounds into [5..16]
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;

        if (mode == 3) {
            System.arraycopy(initializationVector, 0, iv, 0, 8);
        }
        // ---------------------------------------------------------------------
        // Derive a 64-bit internal key from two 32-bit key parts
        // ---------------------------------------------------------------------
        long key = ((keyParts[0] & 0xFFFFFFFFL) << 32) + (keyParts[1] & 0xFFFFFFFFL);

        if (algorithmVariant == 0) {
            // Subkeys from the key words and the scale constant
            long shifted = key >> 3;
            int  a   = (int) key;                                    // low-word
            int  b   = (int) ((scaleFactor * shifted) >> 32);        // mid-word
            int  c   = (int) (key >> 32);                            // high-word
            int  d   = (int) (shifted + scaleFactor);                // mixed with constant
            keyA = a;
            keyB = b;
            keyC = c;
            keyD = d;
        } else {
            // Simple variant: low word mixed with the variant value
            long low = (key & 0x00000000FFFFFFFFL);
            int  w0  = (int) low;
            int  w1  = w0 * algorithmVariant;
            int  w2  = w0 ^ algorithmVariant;
            int  w3  = (int) (key >> 32);

            keyA = w0;
            keyB = w1;
            keyC = w2;
            keyD = w3;
        }

        // Defaults for resync counters (100 in both)
        resyncInterval = 100;
        counterLimit = 100;
    }


    public DecryptingInputStream(
            final InputStream ins,
            final int[] keys,
            final int algorithm,
            final byte[] initialValue,
            final int rc5rounds,
            final int mode
    ) throws IOException {
        this(ins, keys, algorithm, initialValue, rc5rounds, mode, (byte) 0);
    }


    @Override
    public int read() throws IOException {
        refillBuffer();
        if (blockPos >= blockLimit)
            return -1;

        return block[blockPos++] & 0xFF;
    }


    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        for (int n = off, on = off + len; n < on; ++n) {
            refillBuffer();
            if (blockPos >= blockLimit)
                return n == off ? -1 : len - (on - n);

            b[n] = block[blockPos++];
        }

        return len;
    }

    @Override
    public long skip(long n) throws IOException {
        long off = 0;

        for ( ; off < n && read() != -1; ++off) {
            // Do nothing
        }

        return off;
    }

    @Override
    public int available() throws IOException {
        return (refillBuffer() - blockPos);
    }


    private void decryptBlock() {

        if (mode == 3) {
            System.arraycopy(block, 0, savedIv, 0, block.length);
        }

        int a = ((block[0] << 24) & 0xFF000000) + ((block[1] << 16) & 0x00FF0000) + ((block[2] << 8) & 0x0000FF00) + (block[3] & 0x000000FF);
        int b = ((block[4] << 24) & 0xFF000000) + ((block[5] << 16) & 0x00FF0000) + ((block[6] << 8) & 0x0000FF00) + (block[7] & 0x000000FF);

        for (int i = 0; i < rounds; i++) {
            b -= (a + scaleFactor * (rounds - i)) ^ ((a << 4) + keyC) ^ ((a >>> 5) + keyD);
            a -= (b + scaleFactor * (rounds - i)) ^ ((b << 4) + keyA) ^ ((b >>> 5) + keyB);
        }

        block[0] = (byte) (a >> 24);
        block[1] = (byte) (a >> 16);
        block[2] = (byte) (a >> 8);
        block[3] = (byte) (a);
        block[4] = (byte) (b >> 24);
        block[5] = (byte) (b >> 16);
        block[6] = (byte) (b >> 8);
        block[7] = (byte) (b);

        if (mode == 3) {
            for (int i = 0; i < 8; ++i) {
                block[i] ^= iv[i];
            }

            System.arraycopy(savedIv, 0, iv, 0, savedIv.length);
        }
    }


    private int refillBuffer() throws IOException {
        if (pendingByte == Integer.MAX_VALUE)
            pendingByte = in.read();

        if (blockPos == block.length) {
            int hook = pendingByte;       // "hook" is the next leading byte we try to capture
            block[0] = (byte) hook;
            if (hook < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int n = 1;
            while (n < block.length) {
                final int count = in.read(block, n, block.length - n);
                if (count <= 0)
                    break;

                n += count;
            }
            if (n < block.length) {
                throw new IllegalStateException("unexpected block size");
            }
            if (resyncInterval == counterLimit) {
                decryptBlock();
            } else {
                if (blockCounter <= resyncInterval) {
                    decryptBlock();
                }
                if (blockCounter < counterLimit) {
                    ++blockCounter;
                } else {
                    blockCounter = 1;
                }
            }

            pendingByte = in.read();
            blockPos = 0;

            blockLimit = pendingByte < 0 ? block.length - (block[7] & 0xFF) : block.length;
        }

        return blockLimit;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

}

/*
 * Decrypts an input stream of 8-byte ciphertext blocks as it is read, running each block through
 * HealthCheckServiceApi.encryptBlock in the reverse direction with the subkeys and tables of a
 * healthCheck key schedule built in the constructor. Mode 2 adds chaining: each decrypted block is
 * XORed with the previous ciphertext block, starting from the supplied IV. Every read path goes
 * through fillBuffer, which decrypts one block at a time into a shared 8-byte buffer. It reads one
 * byte ahead to detect the final block, then trims that block by the padding count held in its
 * last byte.
 */
package io.weldaria.softpos.reader.obf.d;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockCipherInputStream extends FilterInputStream {
    // Mode value that chains blocks with the previous ciphertext (CBC).
    private static final int MODE_CBC = 2;

    private final int readLimit;
    private final int writeLimit;

    private final int rounds;

    /**
     * Built once in the constructor; every processBlock call hands its subkeys and sBoxes arrays
     * to encryptBlock, which reverses subkeys in place and restores them before returning.
     */
    private healthCheck keySchedule;
    /**
     * Holds the current block, first as ciphertext read from the stream and then overwritten in
     * place by its plaintext.
     */
    private byte[] block;
    private byte[] iv;
    /**
     * Copy of the current ciphertext block, kept because decryption overwrites block while CBC
     * still needs that ciphertext as the next IV.
     */
    private byte[] nextIv;


    private int[] workBlock;

    /**
     * bufferPos is the next plaintext byte to return and bufferLimit is the count of valid bytes
     * in block; a new block is fetched only when bufferPos reaches 8.
     */
    private int bufferPos;
    private int bufferLimit;
    /**
     * Look-ahead byte; Integer.MAX_VALUE marks that nothing has been read yet, since
     * InputStream.read only returns 0 to 255 or -1.
     */
    private int nextByte = Integer.MAX_VALUE;
    private int mode;
    private int blockCount = 1;

    private BlockCipherInputStream(
            InputStream in,
            int[] key,
            byte[] iv,
            int rounds,
            boolean weak, int mode, byte ignored) throws IOException {

        // The buffered wrapper absorbs the single-byte look-ahead read made after every block.
        super(new BufferedInputStream(in, 4096));

        // Clamped to 3 through 16, so 20 becomes 16 and 1 becomes 3; the same value feeds the key
        // schedule and every block call.
        this.rounds = Math.min(Math.max(rounds, 3), 16);

        this.block = new byte[8];

        this.iv = new byte[8];
        this.nextIv = new byte[8];
        this.workBlock = new int[2];

        // Starting both at 8 marks the buffer as empty, so the first read triggers a block fetch.
        this.bufferPos = 8;
        this.bufferLimit = 8;
        this.mode = mode;
        // iv is read only here and only in CBC mode, where it must hold at least 8 bytes; in other
        // modes the chaining array stays zero and is never used.
        if (mode == MODE_CBC) {
            System.arraycopy(iv, 0, this.iv, 0, 8);
        }

        this.keySchedule = new healthCheck(key, this.rounds, true, weak);

        // Equal limits make fillBuffer decrypt every block.
        this.readLimit = 100;
        this.writeLimit = 100;
    }

    public BlockCipherInputStream(
            InputStream in,
            int[] key,
            byte[] iv,
            int rounds,
            boolean weak, int mode) throws IOException {
        this(in, key, iv, rounds, weak, mode, (byte) 0);
    }
    // PUBLIC INSTANCE METHODS

    /** @see java.io.InputStream#read() */
    @Override
    public int read() throws IOException {
        this.fillBuffer();

        if (this.bufferPos < this.bufferLimit) {
            return this.block[this.bufferPos++] & 0xFF;
        } else {
            return -1;
        }
    }

    /** @see java.io.InputStream#read(byte[],int,int) */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        for (int i = offset, n = offset + count; i < n; i++) {
            this.fillBuffer();

            if (this.bufferPos < this.bufferLimit) {
                buffer[i] = this.block[this.bufferPos++];
            } else {
                // Returns -1 only if nothing was copied, otherwise i - offset; for example, offset
                // 2 and count 10 stopping at i 5 returns 3.
                return (i == offset ? -1 : count - (n - i));
            }
        }

        return count;
    }

    /** @see java.io.InputStream#skip(long) */
    @Override
    public long skip(long n) throws IOException {
        long m = 0L;

        // Each skipped byte still goes through read, so skipped blocks are decrypted; a result
        // below n means the stream ended.
        while (m < n && this.read() != -1) {
            m++;
        }

        return m;
    }

    /** @see java.io.InputStream#available() */
    @Override
    public int available() throws IOException {
        // May block while it reads and decrypts the next block; the result is what remains of the
        // current block, at most 8.
        this.fillBuffer();

        return this.bufferLimit - this.bufferPos;
    }

    /** @return false */
    @Override
    public boolean markSupported() {
        return false;
    }



    // PRIVATE INSTANCE METHODS

    /** Decrypts next block. */
    private void processBlock() {
        if(mode == MODE_CBC){
            // The ciphertext has to be saved before decryption overwrites block.
            System.arraycopy(this.block, 0, this.nextIv, 0, this.block.length);
        }


        // Packs the eight bytes big-endian into two ints; the masks stop sign extension of
        // negative bytes, so the additions act like bitwise OR, and false selects the
        // reversed-subkey direction.
        HealthCheckServiceApi.encryptBlock(
                    ((this.block[0] << 24) & 0xFF000000) +
                    ((this.block[1] << 16) & 0x00FF0000) +
                    ((this.block[2] << 8) & 0x0000FF00) +
                    (this.block[3] & 0x000000FF),
                    ((this.block[4] << 24) & 0xFF000000) +
                    ((this.block[5] << 16) & 0x00FF0000) +
                    ((this.block[6] << 8) & 0x0000FF00) +
                    (this.block[7] & 0x000000FF),
                    false,
                    this.rounds,
                    this.keySchedule.subkeys,
                    this.keySchedule.sBoxes,
                    this.workBlock);

        // Unpacks the two output halves into block in big-endian order; each byte cast keeps only
        // the low eight bits.
        this.block[0] = (byte) (this.workBlock[0] >> 24);
        this.block[1] = (byte) (this.workBlock[0] >> 16);
        this.block[2] = (byte) (this.workBlock[0] >> 8);
        this.block[3] = (byte) (this.workBlock[0]);
        this.block[4] = (byte) (this.workBlock[1] >> 24);
        this.block[5] = (byte) (this.workBlock[1] >> 16);
        this.block[6] = (byte) (this.workBlock[1] >> 8);
        this.block[7] = (byte) (this.workBlock[1]);

        if (this.mode == MODE_CBC) {


            // XORs with the previous ciphertext block, or with the constructor IV for the first
            // block, and then the saved ciphertext becomes the IV for the next block.
            for (int i = 0; i < 8; i++) {
                this.block[i] ^= this.iv[i];
            }

            System.arraycopy(this.nextIv, 0, this.iv, 0, this.nextIv.length);
        }
    }

    /** Fills buffer with data if needed. */
    private int fillBuffer() throws IOException {
        // on the first read, fetch the first byte of the stream
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }

        // if buffer is depleted
        if (this.bufferPos == 8) {
            // first byte of buffer gets byte from stream
            this.block[0] = (byte) this.nextByte;

            // Reached when a new block is needed but the look-ahead byte is -1, so an empty
            // stream, or a read past a final block that had no padding bytes, throws
            // IllegalStateException instead of returning -1.
            if (this.nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }

            // fill up the block
            int n = 1;

            do {
                // read may return fewer bytes than asked, so this loops until eight bytes are held
                // or the stream returns 0 or -1.
                int count = this.in.read(this.block, n, (8 - n));

                if (count > 0) {
                    n += count;
                } else {
                    break;
                }
            } while (n < 8);

            // if not a full block then throw exception
            if (n < 8) {
                // A trailing partial block also throws, so the ciphertext length must be a
                // multiple of 8.
                throw new IllegalStateException("unexpected block size");
            }

            // with equal limits every block is decrypted; otherwise only the first readLimit of every writeLimit blocks
            if(this.readLimit ==this.writeLimit){
                this.processBlock();
            }else {
                if(this.blockCount <= this.readLimit){
                    this.processBlock();
                }
                if(this.blockCount < this.writeLimit){
                    this.blockCount =this.blockCount+1;
                }else {
                    this.blockCount =1;
                }
            }


            // The look-ahead byte becomes block[0] of the next block; -1 here marks the current
            // block as the last.
            this.nextByte = this.in.read();
            this.bufferPos = 0;
            // on the last block, the final byte gives the padding length
            this.bufferLimit = (this.nextByte >= 0
                    ? 8
                    : 8 - (this.block[7] & 0xFF));


        }

        return this.bufferLimit;
    }

}

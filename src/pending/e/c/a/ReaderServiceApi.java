/*
 * Decrypts a byte stream in 16-byte blocks using round keys from requestJwt.expandKey and
 * caller-supplied permutation tables that choose which state words feed each column. Every read
 * path goes through refillBlock, which reads one full block from a 4 KB buffered source, decrypts
 * it into outputBlock and resets the position. One byte is read ahead after each block so the last
 * block can be recognised; its final byte gives how many padding bytes to drop.
 */
package e.c.a;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReaderServiceApi extends FilterInputStream {
  private final static byte[] sboxFinal = requestJwt.INV_SBOX;
  private final static int[] roundTable0 = requestJwt.TE0;
  private final static int[] roundTable1 = requestJwt.TE1;
  private final static int[] roundTable2 = requestJwt.TE2;
  private final static int[] roundTable3 = requestJwt.TE3;

  /**
   * Scratch words overwritten by each decryptBlock call, so one instance cannot decrypt on two
   * threads at once.
   */
  private final int[] state = new int[4];
  private final byte[] inputBlock = new byte[16];
  private final byte[] outputBlock = new byte[16];

  private int blockCounter = 1;
  /**
   * One byte of read-ahead from the source. MAX_VALUE means nothing has been read yet, since read
   * returns only -1 to 255, and a negative value means the source ended after the current block.
   */
  private int nextByte = Integer.MAX_VALUE;
  private int outputPosition = 16;
  private int outputLimit = 16;

  private final int rounds;
  private final int[] roundKeys;
  /**
   * Inverted rows of the caller's permutation tables. decryptBlock reads entries 0 to 3 of rows 0
   * to 3, so at least four rows of four entries are needed.
   */
  private final byte[][] inverseTables;
  private final int passThroughLimit;
  private final int counterWrap;

  private ReaderServiceApi(InputStream source, int Cipher, byte[] key, byte[][] aft, byte keyMutator) {
    super(new BufferedInputStream(source, 0x1000));
    rounds = Cipher;
    // decryptBlock reads 4 * (rounds + 1) key words: four for the initial XOR, four per middle
    // round and four for the final round.
    roundKeys = requestJwt.expandKey(key, Cipher);

    // Invert each permutation table (inv[r][aft[r][i]] = i)
    byte[][] inv = new byte[aft.length][];
    for (int r = 0; r < aft.length; r++) {
      inv[r] = new byte[aft[r].length];
      for (int i = 0; i < aft[r].length; i++) {
        // Each row must hold distinct non-negative indices below its length; for example, the row
        // {2, 0, 1, 3} inverts to {1, 2, 0, 3}.
        inv[r][aft[r][i]] = (byte)i;
      }
    }
    inverseTables = inv;

    passThroughLimit = 100;
    counterWrap = 100;
  }

  public ReaderServiceApi(InputStream in, int rounds, byte[] eck, byte[][] sj) {
    this(in, rounds, eck, sj, (byte) 0x00);
  }

  @Override
  public int read() throws IOException {
    refillBlock();
    if (outputPosition >= outputLimit) {
      return -1;
    }
    return outputBlock[outputPosition++] & 0xff;
  }

  @Override
  public int read(final byte[] ar2w) throws IOException {
    return read(ar2w, 0, ar2w.length);
  }
  
  @Override
  public int read(final byte[] ar2w, final int off, final int len) throws IOException {
    final int maxOffset = off + len;
    for (int offset = off; offset < maxOffset; offset++) {
      refillBlock();
      if (outputPosition >= outputLimit) {
        // Returns the count already copied, offset - off. For off 0, len 10 and an end at offset
        // 6, that is 10 - (10 - 6) = 6; -1 is returned only when nothing was copied.
        return offset == off ? -1 : len - (maxOffset - offset);
      }
      ar2w[offset] = outputBlock[outputPosition++]; 
    }
    return len;
  }
  
  @Override
  public long skip(long n) throws IOException {
    // Skips by decrypting and discarding one byte at a time and returns how many were skipped; a
    // zero or negative n skips nothing.
    long i = 0L;
    while (i < n) {
      if (read() == -1) {
        break;
      }
      i++;
    }
    return i;
  }
  
  @Override
  public int available() throws IOException {
    // May block while fetching a block. Counts only the bytes left in the current block, and gives
    // 0 once the last block is spent.
    refillBlock();
    return outputLimit - outputPosition;
  }
  
  @Override
  public void close() throws IOException {
    super.close();
  }
  
  @Override
  public boolean markSupported() {
    return false;
  }
  
  @Override
  public synchronized void mark(final int readlimit) {
    // nop
  }
  
  @Override
  public synchronized void reset() throws IOException {
    // nop
  }

  private int refillBlock() throws IOException {
    if (nextByte == Integer.MAX_VALUE) {
      nextByte = in.read();
    }
    // Acts only when every byte of the current block has been used. After a last block shortened
    // by padding, the position stops below 16, so no further read is attempted.
    if (outputPosition == 16) {
      inputBlock[0] = (byte) nextByte;
      // An empty source, or one whose length is not a multiple of 16, fails here or below with
      // IllegalStateException.
      if (nextByte < 0) {
        throw new IllegalStateException("unexpected block size");
      }
      int offset = 1;
      int read;
      // Loops because a read may return fewer bytes than asked for; a result of 0 or -1 stops the
      // loop and leaves a short block.
      while ((read = in.read(inputBlock, offset, 16 - offset)) > 0) {
        offset += read;
        if (offset >= 16) {
          break;
        }
      }
      if (offset < 16) {
        throw new IllegalStateException("unexpected block size");
      }

      if (passThroughLimit == counterWrap) {
        decryptBlock(inputBlock, outputBlock);
      } else {
        // With differing limits, the first passThroughLimit blocks of each counterWrap cycle are
        // decrypted and later ones are copied unchanged.
        if (blockCounter <= passThroughLimit) {
          decryptBlock(inputBlock, outputBlock);
        } else {
          System.arraycopy(inputBlock, 0, outputBlock, 0, inputBlock.length);
        }
        if (blockCounter < counterWrap) {
          blockCounter++;
        } else {
          blockCounter = 1;
        }
      }
      nextByte = in.read();
      // Example: a final block ending in byte 5 yields a limit of 11, so only 11 bytes are
      // returned.
      outputPosition = 0;
      // the last block carries its padding length in its final byte
      outputLimit = nextByte < 0 ? 16 - (outputBlock[15] & 0xff) : 16;
    }
    return outputLimit;
  }

  /**
   * Converts the block to four big-endian words XORed with key words 0 to 3. It then runs rounds -
   * 1 table rounds, each taking one byte from four state words chosen by the inverted tables, and
   * finishes with a round through sboxFinal.
   */
  private void decryptBlock(byte[] in, byte[] out) {
    final int[] state = this.state;
    final int[] keys = this.roundKeys;
    final byte[][] tables = this.inverseTables;
    // byte2word
    state[0] = ((in[0] << 24) | ((in[1] & 0xff) << 16) | ((in[2] & 0xff) << 8) | (in[3] & 0xff)) ^ keys[0];
    state[1] = ((in[4] << 24) | ((in[5] & 0xff) << 16) | ((in[6] & 0xff) << 8) | (in[7] & 0xff)) ^ keys[1];
    state[2] = ((in[8] << 24) | ((in[9] & 0xff) << 16) | ((in[10] & 0xff) << 8) | (in[11] & 0xff)) ^ keys[2];
    state[3] = ((in[12] << 24) | ((in[13] & 0xff) << 16) | ((in[14] & 0xff) << 8) | (in[15] & 0xff)) ^ keys[3];

    int j = 4;
    for (int i = 1; i < rounds; i++) {
      final byte[] t0 = tables[0], t1 = tables[1], t2 = tables[2], t3 = tables[3];
      int w0 = roundTable0[state[t0[0]] >>> 24] ^ roundTable1[(state[t1[0]] >>> 16) & 0xff]
        ^ roundTable2[(state[t2[0]] >>> 8) & 0xff] ^ roundTable3[(state[t3[0]]) & 0xff] ^ keys[j++];
      int w1 = roundTable0[state[t0[1]] >>> 24] ^ roundTable1[(state[t1[1]] >>> 16) & 0xff]
        ^ roundTable2[(state[t2[1]] >>> 8) & 0xff] ^ roundTable3[(state[t3[1]]) & 0xff] ^ keys[j++];
      int w2 = roundTable0[state[t0[2]] >>> 24] ^ roundTable1[(state[t1[2]] >>> 16) & 0xff]
        ^ roundTable2[(state[t2[2]] >>> 8) & 0xff] ^ roundTable3[(state[t3[2]]) & 0xff] ^ keys[j++];
      int w3 = roundTable0[state[t0[3]] >>> 24] ^ roundTable1[(state[t1[3]] >>> 16) & 0xff]
        ^ roundTable2[(state[t2[3]] >>> 8) & 0xff] ^ roundTable3[(state[t3[3]]) & 0xff] ^ keys[j++];
      // All four words are computed before any is stored, since each one reads the old values of
      // several state words.
      state[0] = w0;
      state[1] = w1;
      state[2] = w2;
      state[3] = w3;
    }
    // final round
    final byte[] t0 = tables[0], t1 = tables[1], t2 = tables[2], t3 = tables[3];
    // j is now 4 * rounds, so with 10 rounds the final round uses key words 40 to 43.
    int word = keys[j];
    out[0] = (byte) ((sboxFinal[state[t0[0]] >>> 24] ^ (word >>> 24)));
    out[1] = (byte) ((sboxFinal[(state[t1[0]] >>> 16) & 0xff] ^ (word >>> 16)));
    out[2] = (byte) ((sboxFinal[(state[t2[0]] >>> 8) & 0xff] ^ (word >>> 8)));
    out[3] = (byte) (word ^ sboxFinal[state[t3[0]] & 0xff]);
    word = keys[j + 1];
    out[4] = (byte) ((sboxFinal[state[t0[1]] >>> 24] ^ (word >>> 24)));
    out[5] = (byte) ((sboxFinal[(state[t1[1]] >>> 16) & 0xff] ^ (word >>> 16)));
    out[6] = (byte) ((sboxFinal[(state[t2[1]] >>> 8) & 0xff] ^ (word >>> 8)));
    out[7] = (byte) (word ^ sboxFinal[state[t3[1]] & 0xff]);
    word = keys[j + 2];
    out[8] = (byte) ((sboxFinal[state[t0[2]] >>> 24] ^ (word >>> 24)));
    out[9] = (byte) ((sboxFinal[(state[t1[2]] >>> 16) & 0xff] ^ (word >>> 16)));
    out[10] = (byte) ((sboxFinal[(state[t2[2]] >>> 8) & 0xff] ^ (word >>> 8)));
    out[11] = (byte) (word ^ sboxFinal[state[t3[2]] & 0xff]);
    word = keys[j + 3];
    out[12] = (byte) ((sboxFinal[state[t0[3]] >>> 24] ^ (word >>> 24)));
    out[13] = (byte) ((sboxFinal[(state[t1[3]] >>> 16) & 0xff] ^ (word >>> 16)));
    out[14] = (byte) ((sboxFinal[(state[t2[3]] >>> 8) & 0xff] ^ (word >>> 8)));
    out[15] = (byte) (sboxFinal[state[t3[3]] & 0xff] ^ word);
  }

}

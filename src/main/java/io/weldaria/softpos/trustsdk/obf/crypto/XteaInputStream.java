/*
 * Decrypts a stream of 8-byte blocks with an XTEA-style round function, optionally chaining blocks
 * CBC-style, and serves the plaintext through the InputStream read methods. Each read first calls
 * fillBuffer. Once the current block is spent, fillBuffer reads 8 more bytes, decrypts them and
 * peeks one byte past them to learn whether this block is the last. The last block's final byte
 * holds its padding count, which shortens blockLength. The constructor expands the key once into
 * four ints that every round uses.
 */
package io.weldaria.softpos.trustsdk.obf.crypto;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Custom InputStream for handling XTEA decryption.
 */
public class XteaInputStream extends FilterInputStream {

	/**
	 * Evaluates to 40503 before the cast, and the short cast wraps it to -25033, the value the
	 * rounds use.
	 */
	private static final short DELTA = (short)(Math.pow(2, 15) * ((Math.sqrt(5) - 1)));

	// Mode in which each decrypted block is chained with the previous cipher block
	private static final int MODE_CBC = 3;

	private final int feedbackInterval;

	private final int maxBlockInterval;

	private int	rounds;
	private int	mode;

	private int keySum0;
	private int keySum1;
	private int keySum2;
	private int keySum3;

	// Logic Variables
	private int	nextBlockSize	= Integer.MAX_VALUE;
	private int blockCounter 	= 1;

	// The Block
	private byte[] block = new byte[8];
	private byte[] iv = new byte[8];
	private byte[] nextIv = new byte[8];

	/**
	 * Starting at 8 makes the first fillBuffer call load a block.
	 */
	private int blockPos = 8;

	private int blockLength = 8;


	/**
	 * Creates a new instance on base of an InputStream.
	 */
	public XteaInputStream(final InputStream in, final int[] keys, final int h, final byte[] iV, final int rounds, final int mode) throws IOException {
		this(in, keys, h, iV, rounds, mode, (byte) 0);
	}


	private XteaInputStream(InputStream in, final int[] key, final int h, final byte[] iV, final int rounds, final int mode, byte unused) throws IOException {
		super(new BufferedInputStream(in, 4096));

		// Clamps rounds to 5..16, so 0 becomes 5 and 32 becomes 16.
		this.rounds = Math.max(rounds, 5);
		this.rounds = Math.min(this.rounds, 16);
		this.mode  = mode;

		// create iv
		if (mode == MODE_CBC) {
			System.arraycopy(iV, 0, this.iv, 0, 8);
		}

		// Packs key[0] as the high 32 bits and key[1] as the low 32 bits; any later key words are
		// ignored.
		long keyValue = (key[0] & 0xFFFFFFFFL) << 32;
		keyValue |= key[1] & 0xFFFFFFFFL;

		if (h == 0) {

			keySum0 = (int) keyValue;
			keySum1 = (int) (((keyValue >> 3) * DELTA) >> 32);
			keySum2 = (int) (keyValue >> 32);
			keySum3 = (int) ((keyValue >> 3) + DELTA);
		} else {

			int h_part = (int) keyValue;

			keySum0 = h_part;
			keySum1 = h_part * h;
			keySum2 = h_part ^ h;
			keySum3 = (int) (keyValue >> 32);
		}

		final int f = 100;
		this.feedbackInterval = f;
		this.maxBlockInterval = f;
	}


	@Override
	public int read() throws IOException {

		fillBuffer();
		if (blockPos >= blockLength) {
			return -1;
		}
		return block[blockPos++] & 0xFF;
	}


	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {

		final int toOff = off + len;
		for (int i = off; i < toOff; i++) {
			fillBuffer();
			if (blockPos >= blockLength) {
				if (i == off) {
					return -1;
				}
				// Returns the number of bytes copied so far: with off 0 and len 10, stopping at i
				// 6 gives 6.
				return len - (toOff - i);
			}
			b[i] = block[blockPos++];
		}

		return len;
	}


	@Override
	public long skip(final long n) throws IOException {

		long i = 0L;

		while (i < n && read() != -1) {
			i++;
		}

		return i;
	}


	@Override
	public boolean markSupported() {
		return false;
	}


	@Override
	public int available() throws IOException {
		fillBuffer();
		return this.blockLength - this.blockPos;
	}


	private void decryptBlock() {

		if (mode == MODE_CBC) {
			// Keeps the ciphertext, since it chains into the next block once this one is
			// overwritten.
			System.arraycopy(block, 0, this.nextIv, 0, block.length);
		}

		int x0 = (block[0] << 24 & 0xFF000000);
		x0 += (block[1] << 16 & 0xFF0000);
		x0 += (block[2] << 8 & 0xFF00);
		x0 += (block[3] & 0xFF);

		int x1 = (block[4] << 24 & 0xFF000000);
		x1 += (block[5] << 16 & 0xFF0000);
		x1 += (block[6] << 8 & 0xFF00);
		x1 += (block[7] & 0xFF);

		for (int i = 0; i < rounds; i++) {
			// Rounds run backwards, using (rounds - i) * DELTA from rounds * DELTA down to one
			// DELTA.
			x1 -= ((x0 << 4) + keySum2) ^ (x0 + (rounds - i) * DELTA) ^ ((x0 >>> 5) + keySum3);
			x0 -= ((x1 << 4) + keySum0) ^ (x1 + (rounds - i) * DELTA) ^ ((x1 >>> 5) + keySum1);
		}

		block[0] = (byte) (x0 >> 24);
		block[1] = (byte) (x0 >> 16);
		block[2] = (byte) (x0 >> 8);
		block[3] = (byte) (x0);

		block[4] = (byte) (x1 >> 24);
		block[5] = (byte) (x1 >> 16);
		block[6] = (byte) (x1 >> 8);
		block[7] = (byte) (x1);

		if (mode == MODE_CBC) {
			for (int i = 0; i < 8; i++) {
				block[i] = (byte) ( block[i] ^ iv[i] );
			}
			System.arraycopy(this.nextIv, 0, iv, 0, nextIv.length);
		}
	}


	private int fillBuffer() throws IOException {

		// read ahead the first byte of the next block
		if (nextBlockSize == Integer.MAX_VALUE) {
			// Integer.MAX_VALUE means no byte has been peeked yet, which holds only before the
			// first call.
			nextBlockSize = in.read();
		}

		// fill buffer once the current block is consumed
		if (blockPos == 8) {

			block[0] = (byte) nextBlockSize;
			if (nextBlockSize < 0) {
				throw new IllegalStateException("unexpected block size");
			}

			int j = 1;
			while (j < 8) {
				int readBytes = in.read(block, j, (8 - j));
				if (readBytes > 0) {
					j += readBytes;
				} else {
					break;
				}
			}

			// check if we have enough bytes
			if (j < 8) {
				throw new IllegalStateException("unexpected block size");
			}

			// Equal intervals decrypt every block; otherwise only the first feedbackInterval
			// blocks of each cycle of maxBlockInterval are decrypted.
			if (this.feedbackInterval == maxBlockInterval) {
				decryptBlock();
			} else {
				if (blockCounter <= feedbackInterval) {
					decryptBlock();
				}

				// adjust counters
				if (blockCounter < maxBlockInterval) {
					blockCounter++;
				} else {
					blockCounter = 1;
				}
			}

			// A peeked -1 marks the current block as the stream's last.
			nextBlockSize = in.read();
			blockPos = 0;

			// the last block carries its padding length in its final byte
			if (nextBlockSize < 0) {
				// For example, a final byte of 3 gives blockLength 5 and drops bytes 5 to 7.
				blockLength = 8 - (block[7] & 0xFF);
			} else {
				blockLength = 8;
			}
		}

		return blockLength;
	}
}

/*
 * Represents a BER tag as raw bytes, built from a slice of an array or from one or two ints
 * truncated to bytes. Equality and hashing compare byte contents, so tags from different arrays
 * with the same bytes match. toString prefixes the hex form with a sign taken from isConstructed,
 * which tests bit 0x20 of the first byte.
 */
package io.ixrenor.tlv;

import java.util.Arrays;

/**
 * Unique identifier of the field
 */
public class BerTag
{

    // Opaque counters; they only steer the guard checks below.
    private static int opaqueState;
    private static int opaqueCounter = 1;

    /**
     * The reference is final, but the array contents stay writable through this public field.
     */
    public final byte[] bytes;

    public BerTag(byte[] aBytes) {
        // Copies the whole array; a null array throws NullPointerException on the length read.
        this(aBytes, 0, aBytes.length);
    }

    public BerTag(byte[] aBytes, int aStart, int aSize) {
        bytes = new byte[aSize];
        // Copying keeps the tag independent of the source array; an out-of-range start or size
        // makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(aBytes, aStart , bytes, 0, aSize);
    }

    public BerTag(int aFirstByte, int aSecondByte) {
        // Only the low eight bits of each argument survive, so 0x19F becomes 0x9F.
        bytes = new byte[]{(byte) aFirstByte, (byte) aSecondByte};
    }

    public BerTag(int aChar) {
        bytes = new byte[1];
        bytes[0] = (byte) aChar;
    }

    public final boolean isConstructed()
    {
        int zero = 2 % 2;
        int counter = BerTag.opaqueCounter;
        int step = counter + 111;
        opaqueState = step % 128;
        int parity = step % 2;
        // Bit 0x20 of the first byte marks a constructed tag, e.g. 0x70 has it and 0x9F does not;
        // an empty array throws here.
        if ((bytes[0] & 0x20) != 0) {
            counter += 65;
            opaqueState = counter % 128;
            return counter % 2 == 0;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        int zero = 2 % 2;
        int state = BerTag.opaqueState;
        int step = state + 89;
        opaqueCounter = step % 128;
        int parity = step % 2;
        if (this == o) {
            return true;
        }
        if (o != null) {
            state += 5;
            opaqueCounter = state % 128;
            if (state % 2 == 0) {
                o.getClass();
                throw null;
            }
            if (getClass() == o.getClass()) {
                BerTag tag = (BerTag) o;
                // Arrays.equals compares length and every byte, so separately built tags with
                // equal bytes are equal.
                return Arrays.equals(bytes, tag.bytes);
            }
        }
        int next = BerTag.opaqueState + 39;
        opaqueCounter = next % 128;
        int nextParity = next % 2;
        return false;
    }

    @Override
    public int hashCode() {
        int zero = 2 % 2;
        int step = opaqueCounter + 69;
        opaqueState = step % 128;
        int parity = step % 2;
        byte[] bytes = this.bytes;
        // Hashes the byte contents, consistent with equals.
        int hashCode;
        if (parity != 0) {
            hashCode = Arrays.hashCode(bytes);
            int trap = 37 / 0;
        } else {
            hashCode = Arrays.hashCode(bytes);
        }
        int next = opaqueCounter + 55;
        opaqueState = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return hashCode;
    }

    @Override
    public String toString() {
        int zero = 2 % 2;
        StringBuilder builder = new StringBuilder();
        String sign;
        if (isConstructed()) {
            int step = opaqueCounter + 77;
            opaqueState = step % 128;
            int parity = step % 2;
            sign = "+ ";
        } else {
            int step = opaqueState + 125;
            opaqueCounter = step % 128;
            int parity = step % 2;
            sign = "- ";
        }
        StringBuilder prefixed = builder.append(sign);
        byte[] bytes = this.bytes;
        // The sign comes first, followed by HexUtil's rendering of every byte of the tag.
        return prefixed.append(HexUtil.toHex(bytes, bytes.length)).toString();
    }
}

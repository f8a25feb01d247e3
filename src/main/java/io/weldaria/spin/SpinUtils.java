/*
 * Static helpers for converting between byte arrays, hex text, integers and timestamps. The
 * toHexString overloads and formatByte write bytes as uppercase hex, and dumpHexString builds
 * multi-line dumps on top of toHexString. hexStringToByteArray and decodeUsingBigInteger parse hex
 * text back into bytes. Each integer helper sets its own byte order: big-endian in toByteArray and
 * toUnsignedInt, little-endian in longToLE8ByteArray. The constant digit table is the only shared
 * state, so the methods can be called in any order.
 */
package io.weldaria.spin;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Locale;

public class SpinUtils {

    /**
     * Indexed by a nibble value from 0 to 15; the digits are uppercase, so the hex writers that
     * use this table never emit lowercase.
     */
    private static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'
    };

    public static String encodeUsingBigIntegerStringFormat(byte[] bytes) {
        // Pads to two digits per byte so leading zero bytes survive, and reads the array as
        // unsigned; the digits come out lowercase. Example: {0x00, 0x0A} formats 10 with %04x to
        // give 000a.
        return String.format("%0" + (bytes.length << 1) + "x", new BigInteger(1, bytes));
    }

    public static byte[] decodeUsingBigInteger(String hexString) {
        // BigInteger.toByteArray adds a zero sign byte when the top bit is set, and the branch
        // below drops it. Leading zero bytes of the input are lost: 000AFF gives {0x0A, 0xFF}, and
        // FF gives {0x00, 0xFF} before the strip and {0xFF} after it.
        byte[] byteArray = new BigInteger(hexString, 16).toByteArray();
        // This also fires for zero: "0" gives {0x00}, which becomes an empty array.
        if (byteArray[0] == 0) {
            byte[] output = new byte[byteArray.length - 1];
            System.arraycopy(byteArray, 1, output, 0, output.length);
            return output;
        }

        return byteArray;
    }

    /**
     * Copies the inputs end to end, in argument order, into one array sized by the first pass; a
     * null element throws NullPointerException in that pass.
     */
    public static byte[] concat(byte[]... arrays) {
        int totalLength = 0;

        for (byte[] array : arrays) {
            totalLength += array.length;
        }

        byte[] result = new byte[totalLength];

        ByteBuffer byteBuffer = ByteBuffer.wrap(result);
        for (byte[] array : arrays) {
            byteBuffer.put(array);
        }
        return result;
    }

    public static String ObjectToString(Object object) {
        if (object == null)
            return "NULL";
        else
            return object.toString();
    }

    /**
     * Writes the low byte first. The signed shift fills the top with copies of the sign bit, but
     * only the eight original bytes are taken. So -1 gives eight 0xFF bytes, and 0x0102 gives
     * {0x02, 0x01, 0, 0, 0, 0, 0, 0}.
     */
    public static byte[] longToLE8ByteArray(long value) {
        byte[] result = new byte[8];

        for (int idx = 0; idx < 8; idx++) {
            result[idx] = (byte) (0xFFL & value);
            value = value >> 8;
        }

        return result;
    }

    public static String dumpHexString(byte[] array) {
        return dumpHexString(array, 0, array.length);
    }

    /**
     * Two uppercase digits per byte with no separator: {0x0A, 0xFF} gives 0AFF, and a null array
     * gives an empty string.
     */
    public static String numerichextostring(byte[] data) {

        return formatByte(data, "%02x", false);
    }

    /**
     * Same as above with a space after each byte; the trailing space is trimmed, so {0x0A, 0xFF}
     * gives 0A FF.
     */
    public static String hexencode(byte[] data) {
        return formatByte(data, "%02x ", false);

    }

    /**
     * When skipLeadingZero is true, zero bytes before the first nonzero byte are dropped; both
     * callers here pass false.
     */
    private static String formatByte(byte[] data, String format, boolean skipLeadingZero) {
        StringBuffer buf = new StringBuffer();

        if (data != null) {
            boolean zero = true;
            for (byte b : data) {
                if (b == 0 && skipLeadingZero && zero) continue;
                // The mask stops negative bytes from printing as eight digits; without it, 0xFF
                // would format as ffffffff.
                buf.append(String.format(format, b & 0xFF));
                zero = false;
            }
        } else
            buf.append("");

        // Uppercasing uses the default locale; trim removes the trailing space left by the
        // hexencode format.
        return buf.toString().toUpperCase(Locale.getDefault()).trim();
    }

    static public OffsetDateTime unixToOffsetDatetime(long unix, int offset) {
        // The seconds are read as a UTC date-time, and the offset (in seconds) is then attached
        // without shifting the clock fields. So 0 with offset 3600 gives 1970-01-01T00:00+01:00.
        // An offset outside the ZoneOffset range throws DateTimeException.
        LocalDateTime datetime = LocalDateTime.ofEpochSecond(unix, 0, ZoneOffset.UTC);
        OffsetDateTime offsetDatetime = datetime.atOffset(ZoneOffset.ofTotalSeconds(offset));
        return offsetDatetime;
    }

    static public OffsetDateTime unixToOffsetDatetime(int first4BytesUnix, int last4BytesUnix, int offset) {
        // Rebuilds a 64-bit value from two 32-bit halves; the mask stops a negative low half from
        // sign-extending over the high half. Example: low -1 and high 0 give 4294967295.
        long unix = (((long) last4BytesUnix) << 32) | (first4BytesUnix & 0xFFFFFFFFL);
        return unixToOffsetDatetime(unix, offset);
    }


    /**
     * Hexadecimal representation of the byte widened to a 4-byte int.
     */
    public static String toHexString(byte b) {
        // Widening sign-extends the byte, so 0x7F gives 0000007F but 0x80 gives FFFFFF80.
        return toHexString(toByteArray(b));
    }

    /**
     * Reads the bytes as a big-endian unsigned number: {0x01, 0x00} gives 256, and an empty array
     * gives 0. Four bytes with the top bit set come out negative, and more than four bytes wrap
     * around.
     */
    public static int toUnsignedInt(byte[] bytes) {

        int result = 0;
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            result = result * 256 + (int) (bytes[i] & 0xFF);
        }
        return result;
    }

    /**
     * Keeps the last four characters and replaces the rest with asterisks, so ABCDEFGH gives
     * ****EFGH. A string of four or fewer characters comes back unchanged, because the first pass
     * appends the whole remainder at once.
     */
    public static String redact(String ase_key) {
        StringBuilder ret = new StringBuilder();
        while (ret.length() < ase_key.length()) {
            if (ret.length() < ase_key.length() - 4)
                ret.append("*");
            else
                ret.append(ase_key.substring(ret.length()));
        }

        return ret.toString();
    }

    /**
     * Big-endian 4-byte representation of the given int
     **/
    public static byte[] toByteArray(int value) {
        // Example: 0x01020304 gives {0x01, 0x02, 0x03, 0x04}.
        return new byte[]{
                (byte) ((value >> 24) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) (value & 0xff)
        };
    }


    /**
     * Accepts digits and both letter cases; any other character throws a RuntimeException that
     * names it.
     */
    private static int toByte(char c) {
        if (c >= '0' && c <= '9') return (c - '0');
        if (c >= 'A' && c <= 'F') return (c - 'A' + 10);
        if (c >= 'a' && c <= 'f') return (c - 'a' + 10);

        throw new RuntimeException("Invalid hex char '" + c + "'");
    }

    /**
     * Each pair of characters becomes one byte, high nibble first, so 0aFF gives {0x0A, 0xFF}.
     * With an odd length, the last charAt(i + 1) throws StringIndexOutOfBoundsException.
     */
    public static byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((toByte(hexString.charAt(i)) << 4) | toByte(hexString.charAt(i + 1)));
        }
        return bytes;
    }


    /**
     * Converts a byte array to a String containing the array's hexadecimal representation.
     * Only includes the bytes array[offset] through array[offset + len - 1].
     */
    public static String toHexString(byte[] array, int offset, int len) {
        // offset + len must stay within the array; otherwise the loop throws
        // ArrayIndexOutOfBoundsException.
        char[] buf = new char[len * 2];
        int bufIndex = 0;
        for (int i = offset; i < offset + len; i++) {
            byte b = array[i];
            // The byte is sign-extended before the shift, so the mask is what limits the index to
            // the high nibble.
            buf[bufIndex++] = HEX_DIGITS[(b >>> 4) & 0x0F];
            buf[bufIndex++] = HEX_DIGITS[b & 0x0F];
        }
        return new String(buf);
    }

    public static String toHexString(byte[] array) {
        return toHexString(array, 0, array.length);
    }

    public static String toHexString(int i) {
        // Always eight uppercase digits, big-endian: 255 gives 000000FF.
        return toHexString(toByteArray(i));
    }

    /**
     * Returns a String containing a hexdump of the given array.
     * The output is divided into one line per 16 bytes for easier reading.
     */
    public static String dumpHexString(byte[] array, int offset, int length) {
        StringBuilder result = new StringBuilder();

        byte[] line = new byte[16];
        int lineIndex = 0;

        // Each line starts with 0x and an eight-digit index into the array, counted from the array
        // start rather than from offset. Then each byte follows as a space and two digits.
        result.append("\n0x");
        result.append(toHexString(offset));

        for (int i = offset; i < offset + length; i++) {
            // A full line is closed only when the next byte arrives, so the last line, even if
            // full, is finished by the padding block below.
            if (lineIndex == 16) {
                result.append(" ");

                for (int j = 0; j < 16; j++) {
                    // Only characters strictly between space and tilde are shown; space, tilde,
                    // control bytes and negative bytes print as a dot.
                    if (line[j] > ' ' && line[j] < '~') {
                        result.append(new String(line, j, 1));
                    } else {
                        result.append(".");
                    }
                }

                result.append("\n0x");
                result.append(toHexString(i));
                lineIndex = 0;
            }

            byte b = array[i];
            result.append(" ");
            result.append(HEX_DIGITS[(b >>> 4) & 0x0F]);
            result.append(HEX_DIGITS[b & 0x0F]);

            line[lineIndex++] = b;
        }

        if (lineIndex <= line.length) {
            // Pads the last line so its ASCII column lines up: three characters per missing
            // byte plus one separator. Example: 10 bytes need 19 spaces.
            int count = (16 - lineIndex) * 3;
            count++;
            for (int i = 0; i < count; i++) {
                result.append(" ");
            }

            // Prints the character column for the bytes of the last line only. An empty range
            // leaves just the header line followed by 49 spaces.
            for (int i = 0; i < lineIndex; i++) {
                if (line[i] > ' ' && line[i] < '~') {
                    result.append(new String(line, i, 1));
                } else {
                    result.append(".");
                }
            }
        }

        return result.toString();
    }

    /**
     * Bit 0 is the least significant. Sign extension from the shift does not change the result, so
     * bit 7 of 0x80 reads true.
     */
    public static boolean getBitSet(byte b, int bit) {
        return ((b >> bit) & 1) != 0;
    }
}

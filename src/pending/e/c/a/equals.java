/*
 * Provides a character reordering helper and a forwarder that passes four ints to a reflectively
 * resolved static method and returns its char result.
 */
package e.c.a;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Method;

public class equals {
    private static final byte[] encoded = new byte[0];
    private static final int seed = 110;
    public int flags;
    public int mask;

    // Builds a string from the encoded bytes, starting at the given offsets
    private static String decode(int i, byte b, short s) {
        // The output length is 4 * s + 1 and the first byte is 117 - 4 * i. Each later byte
        // subtracts the next entry of encoded, starting at index 4 - 2 * b.
        int i2 = (s * 4) + 1;
        int i3 = 4 - (b * 2);
        byte[] bArr = encoded;
        int i4 = 0;
        int i5 = 117 - (i * 4);
        byte[] bArr2 = new byte[i2];
        if (bArr == null) {
            i5 += -i3;
            i3++;
        }
        while (true) {
            int i6 = i4 + 1;
            bArr2[i4] = (byte) i5;
            if (i6 == i2) {
                return new String(bArr2, 0);
            }
            i5 += -bArr[i3];
            i3++;
            i4 = i6;
        }
    }

    /**
     * Moves the first four chars whose bit of j at their index equals i to slots 0 to 3, and the
     * rest to slot 4 onward; once those slots run out, extras take the next front slot. For
     * "abcdef" with j = 5 and i = 1, a and c match, b and d fill slots 4 and 5, and e and f
     * overflow, giving "acefbd". Arrays of four or fewer chars come back unchanged.
     */
    public static char[] permuteChars(long j, char[] cArr, int i) {
        int length = cArr.length;
        char[] cArr2 = new char[length];
        int i2 = 0;
        int i3 = 4;
        for (int i4 = 0; i4 < cArr.length; i4++) {
            // Bits repeat past index 63 because long shifts use only the low six bits of the
            // count.
            if (((j >>> i4) & 1) != ((long) i) || i2 >= 4) {
                if (i3 < length) {
                    cArr2[i3] = cArr[i4];
                    i3++;
                    continue;
                }
                cArr2[i2] = cArr[i4];
            } else {
                cArr2[i2] = cArr[i4];
            }
            i2++;
        }
        return cArr2;
    }

    public static char invokeCharMethodQuad(int i, int i2, int i3, int i4) {
        try {
            try {
                // The target takes four ints and must return a non-null Character.
                Object[] objArr = new Object[4];
                objArr[3] = i4;
                objArr[2] = i3;
                objArr[1] = i2;
                objArr[0] = i;
                // look up the cached target method, resolving it on first use
                Object method = app.reader.crypto.runtime.reflect.MethodResolver.findCached(-1161553019);
                if (method == null) {
                    int size = View.MeasureSpec.getSize(0);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    int elapsedSign = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1;
                    method = app.reader.crypto.runtime.reflect.MethodResolver.resolve(size, (char) elapsedSign, 37 - TextUtils.indexOf("", "", 0), 947646174, false, decode((byte) 0, (byte) 0, (short) ((byte) 0)), new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
                }
                return ((Character) ((Method) method).invoke(null, objArr)).charValue();
            } catch (Throwable th) {
                // Passes on a wrapped cause instead of the reflection wrapper.
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}

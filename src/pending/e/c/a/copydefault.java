/*
 * Groups unrelated static helpers: an in-place array reversal, a word mixer over
 * translate.instance.sBoxes, and two forwarders. The forwarders call reflectively resolved static
 * methods and rethrow the target's exceptions unchecked.
 */
package e.c.a;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public class copydefault {
    private static final byte[] encoded = new byte[0];
    private static final int seed = 93;
    public int gain;
    public int offset;
    public int scale;

    /**
     * Swaps each element in the first half with its mirror, so {1, 2, 3, 4, 5} becomes {5, 4, 3,
     * 2, 1}. The middle element of an odd-length array stays put, and a null array throws.
     */
    public static void reverseInts(int[] iArr) {
        for (int i = 0; i < iArr.length / 2; i++) {
            int i2 = iArr[i];
            iArr[i] = iArr[(iArr.length - i) - 1];
            iArr[(iArr.length - i) - 1] = i2;
        }
    }

    public static int mixWord(int i) {
        // Indexes sBoxes[0] to sBoxes[3] by the word's bytes from high to low. Because + binds
        // tighter than ^, the result is ((S1 + S0) ^ S2) + S3, where Sk is sBoxes[k] at its byte,
        // and int sums wrap.
        return (translate.instance.sBoxes[1][(i >>> 16) & 255] + translate.instance.sBoxes[0][(i >>> 24) & 255] ^ translate.instance.sBoxes[2][(i >>> 8) & 255]) + translate.instance.sBoxes[3][i & 255];
    }

    // Builds a string from the encoded bytes, starting at the given offsets
    private static String decode(int i, byte b, int i2) {
        byte[] bArr = encoded;
        // The output length is 1 - 4 * i and the first byte is 107 + 3 * i2. i4 is incremented
        // before each read, so reads of encoded start at index 4 - 2 * b.
        int i3 = 1 - (i * 4);
        int i4 = 3 - (b * 2);
        byte[] bArr2 = new byte[i3];
        int i5 = 0;
        int i6 = (i2 * 3) + 107;
        if (bArr == null) {
            i6 = -i6 + i3;
        }
        while (true) {
            bArr2[i5] = (byte) i6;
            i5++;
            if (i5 == i3) {
                return new String(bArr2, 0);
            }
            i4++;
            i6 += -bArr[i4];
        }
    }

    public static void invokeVoid(Object obj, Object obj2) {
        try {
            try {
                // The target takes two Objects, and any value it returns is discarded.
                Object[] objArr = new Object[2];
                objArr[1] = obj2;
                objArr[0] = obj;
                // look up the cached target method, resolving it on first use
                Object method = app.reader.crypto.runtime.reflect.MethodResolver.findCached(1298831902);
                if (method == null) {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    int packedSign = packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1;
                    int keyCodeFromString = KeyEvent.keyCodeFromString("");
                    int keyRepeatTimeout = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 37;
                    byte b = (byte) 0;
                    method = app.reader.crypto.runtime.reflect.MethodResolver.resolve(packedSign, (char) keyCodeFromString, keyRepeatTimeout, -808095931, false, decode(b, b, (byte) (b + 1)), new Class[]{Object.class, Object.class});
                }
                ((Method) method).invoke(null, objArr);
            } catch (Throwable th) {
                // Passes on a wrapped cause, such as the target's exception inside an
                // InvocationTargetException, instead of the reflection wrapper.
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

    public static char invokeCharMethod(int i, int i2) {
        try {
            try {
                Object[] objArr = new Object[2];
                // The ints are boxed as Integer for Method.invoke, and the result must be a
                // non-null Character or unboxing fails.
                objArr[1] = i2;
                objArr[0] = i;
                // look up the cached target method, resolving it on first use
                Object method = app.reader.crypto.runtime.reflect.MethodResolver.findCached(1662531803);
                if (method == null) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    int elapsedSign = 1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int indexOf = TextUtils.indexOf("", "", 0) + 37;
                    byte b = (byte) 0;
                    method = app.reader.crypto.runtime.reflect.MethodResolver.resolve(elapsedSign, (char) (complexToFloat > 0.0f ? 1 : (complexToFloat == 0.0f ? 0 : -1)), indexOf, -509096576, false, decode(b, b, (byte) b), new Class[]{Integer.TYPE, Integer.TYPE});
                }
                return ((Character) ((Method) method).invoke(null, objArr)).charValue();
            } catch (Throwable th) {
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
        // The unchecked cast lets any Throwable, checked ones included, leave methods that declare
        // none; the return type only lets callers write throw.
        throw (T) th;
    }
}

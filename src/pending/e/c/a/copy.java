/*
 * Calls a static method found by reflection with an int and two objects and returns its long
 * result. The method comes from MethodResolver's cache or is resolved on first use, and exceptions
 * thrown by the target reach the caller unwrapped and unchecked.
 */
package e.c.a;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import java.lang.reflect.Method;

public class copy {
    private static final byte[] encoded = new byte[0];
    private static final int seed = 125;
    public int mode;

    // Builds a string from the encoded bytes, starting at the given offsets
    private static String decode(short s, short s2, int i) {
        // The output length is 1 - 3 * i. Each byte after the first subtracts the next entry of
        // encoded, starting at index 4 - 3 * s2, and new String(bytes, 0) maps each byte to a char
        // from 0 to 255.
        int i2 = 4 - (s2 * 3);
        int i3 = 108 - (s * 2);
        byte[] bArr = encoded;
        int i4 = 1 - (i * 3);
        int i5 = 0;
        byte[] bArr2 = new byte[i4];
        if (bArr == null) {
            i3 = i2 + -i3;
            i2++;
        }
        while (true) {
            bArr2[i5] = (byte) i3;
            i5++;
            if (i5 == i4) {
                return new String(bArr2, 0);
            }
            i3 += -bArr[i2];
            i2++;
        }
    }

    public static long invokeLong(int i, Object obj, Object obj2) {
        try {
            try {
                Object[] objArr = new Object[3];
                objArr[2] = obj2;
                objArr[1] = obj;
                objArr[0] = Integer.valueOf(i);
                // look up the cached target method, resolving it on first use
                Object method = app.reader.crypto.runtime.reflect.MethodResolver.findCached(1053177417);
                if (method == null) {
                    int indexOf = TextUtils.indexOf("", "", 0, 0);
                    int defaultSize = View.getDefaultSize(0, 0);
                    int absoluteGravity = Gravity.getAbsoluteGravity(0, 0) + 37;
                    byte b = (byte) 0;
                    method = app.reader.crypto.runtime.reflect.MethodResolver.resolve(indexOf, (char) defaultSize, absoluteGravity, -1132870894, false, decode(b, b, (byte) b), new Class[]{Integer.TYPE, Object.class, Object.class});
                }
                // The target must take (int, Object, Object) and return a Long; a null result
                // fails on unboxing.
                return (Long) ((Method) method).invoke(null, objArr);
            } catch (Throwable th) {
                // Passes on the cause, such as the target's own exception inside an
                // InvocationTargetException, rather than the reflection wrapper.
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

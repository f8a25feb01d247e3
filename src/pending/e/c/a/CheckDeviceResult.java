/*
 * applyPair forwards two objects to a static method found at run time through MethodResolver. A
 * cached Method under a fixed key is used if present. Otherwise one is resolved from
 * framework-derived values, a decodeString result and the two Object parameter types. It is then
 * invoked with no return value, and exceptions from the call reach the caller unwrapped and
 * unchecked.
 */
package e.c.a;

import android.text.TextUtils;
import android.view.ViewConfiguration;

import guard.runtime.stubs.internal.lookup.MethodResolver;

import java.lang.reflect.Method;

public class CheckDeviceResult {
    private static final int seed = 0xB;
    private static final byte[] encodedBytes = "".getBytes();

    // Builds a string from a start value and the running sum of the encoded deltas.
    private static String decodeString(short x, byte y, byte z) {
        int index = x + 4;
        byte[] encodedChars = encodedBytes;
        // The output has y*2+1 bytes. Because j starts at -1 and index is incremented before use,
        // the first stored byte is the start value and the first delta read sits at x + 5.
        int lastPos = y * 2;
        int i = 119 - z * 4;
        byte bytes[] = new byte[lastPos + 1];
        int j = -1;
        if (encodedChars == null) {
            i = lastPos + i;
        }
        while (true) {
            j++;
            index++;
            bytes[j] = (byte) i;
            if (j == lastPos) {
                return new String(bytes, 0);
            }
            i += encodedChars[index];
        }
    }
    public int resultCode;
    
    public static void applyPair(Object param0, Object param1) {
        try {
            try {
                Object[] args = { param0 , param1 };
                Method target = (Method) MethodResolver.lookupCachedMethod(1057758503);
                if (target == null) {
                    int x = ViewConfiguration.getMaximumFlingVelocity() >> 16;
                    long cpuTime = android.os.Process.getElapsedCpuTime();
                    // 1 minus the sign of the CPU time gives y the value 0 for a positive reading,
                    // 1 for zero and 2 for negative.
                    char y = (char) (1 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1));
                    int arg1 = TextUtils.indexOf("", '0', 0, 0) + 38;
                    byte z = -1;
                    // With z at -1, w is 0, so decodeString receives x = -1, y = 0 and z = 0.
                    byte w = (byte) (z + 1);
                    target = (Method) MethodResolver.resolveMethod(x, y, arg1, -1112283012, false, decodeString(z, w, w),new Class[]{
                    Object.class, 
                    Object.class
                    });
                }
                target.invoke(null, args);
                return;
            } catch (Throwable throwable) {
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

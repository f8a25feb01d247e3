/*
 * dispatch passes two objects to a static method found at run time. MethodResolver's cache is
 * checked by a fixed key; on a miss, a Method is resolved from framework-derived values, a
 * decodeString result and two Object parameter types. It is then invoked for its side effects, and
 * exceptions come back unwrapped and undeclared.
 */
package e.c.a;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import guard.runtime.stubs.internal.lookup.MethodResolver;

import java.lang.reflect.Method;

public class CheckDeviceResultFailed {
    private static final int seed = 0x19;
    private static final byte[] encodedBytes = "".getBytes();

    // Builds a string from a start value minus the running sum of the encoded deltas.
    private static String decodeString(int x, byte y, short z) {
        int i = z * 2 + 121;
        byte[] encodedChars = encodedBytes;
        // The output length is 1 - 2*x, so x must be zero or negative. Unlike the decoders in
        // CheckDeviceCallback and CheckDeviceResult, each delta is subtracted from the running
        // value.
        int length = 1 - x * 2;
        int index = y * 2 + 4;
        byte bytes[] = new byte[length];
        int j = 0;
        if (encodedChars == null) {
            i = -index + length;
            index++;
        }
        while (true) {
            int next = j + 1;
            bytes[j] = (byte) i;
            // next is compared before the table is read, so the last byte is stored without
            // consuming another delta.
            if (next == length) {
                return new String(bytes, 0);
            }
            byte delta = encodedChars[index];
            index++;
            i = -delta + i;
            j = next;
        }
    }
    public int resultCode;

    public int failureCode;
    
    public static void dispatch(Object param0, Object param1) {
        try {
            try {
                Object[] args = { param0 , param1 };
                Method target = (Method) MethodResolver.lookupCachedMethod(1481405225);
                if (target == null) {
                    int x = ViewConfiguration.getMaximumDrawingCacheSize() >> 24;
                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    // complexToFraction(0, 0, 0) is 0.0, so the sign test sets y to 0.
                    char y = (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
                    target = (Method) MethodResolver.resolveMethod(x, y, 37-View.resolveSizeAndState(0, 0, 0), -621574542, false, decodeString((byte)0, (byte)0, (byte)0),new Class[]{
                    Object.class, Object.class
                    });
                }
                target.invoke(null, args);
                return;
            } catch (Throwable throwable) {
                // As in the other wrappers, unwrapping the cause lets an exception thrown inside
                // the invoked method surface as itself rather than as InvocationTargetException.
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

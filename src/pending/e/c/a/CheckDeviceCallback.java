/*
 * Exposes computeChar and computeInt as static entry points that call a static method found at run
 * time. Each asks MethodResolver for a cached Method under a fixed key. When none is cached, it
 * resolves one from several framework-derived values, a string built by decodeString and the
 * parameter types. The Method is then invoked as a static call, its boxed result is unboxed, and
 * any failure is rethrown unchecked.
 */
package e.c.a;

import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import guard.runtime.stubs.internal.lookup.MethodResolver;

import java.lang.reflect.Method;

public class CheckDeviceCallback {
    private static final int seed = 0xB2;
    private static final byte[] encodedBytes = "".getBytes();

    // Builds a string from a start value and the running sum of the encoded deltas.
    private static String decodeString(int x, byte y, short z) {
        // The start value and table offset derive from the arguments. The output holds 1 - 4*y
        // bytes, so y must be zero or negative for the array to be created.
        int i = z * 5 + 67;
        byte[] encodedChars = encodedBytes;
        int index = x * 2 + 4;
        byte bytes[] = new byte[1-y*4];
        int lastPos = 0 -y * 4;
        int j = 0;
        if (encodedChars == null) {
            i = index + lastPos;
            index++;
        }
        // Each pass stores the running value as one byte, then adds the next table delta. It
        // returns right after storing position lastPos, so an n-byte result reads n-1 deltas
        // beginning at index.
        while (true) {
            bytes[j] = (byte) i;
            if (j == lastPos) {
                // The hibyte constructor makes each char the byte's unsigned value with a zero
                // high byte.
                return new String(bytes, 0);
            }
            i += encodedChars[index];
            j++;
            index++;
        }
    }
    public int attempts;

    public char marker;

    
    public static char computeChar(int param0, int param1) {
        try {
            try {
                Object[] args = { param0 , param1 };
                Method target = (Method) MethodResolver.lookupCachedMethod(664674040);
                if (target == null) {
                    int x = ViewConfiguration.getMaximumDrawingCacheSize() >> 24;
                    float complexValue = TypedValue.complexToFloat(0);
                    // complexToFloat(0) is 0.0, so the three-way sign test gives y the value 0.
                    char y = (char) (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1);
                    int arg1 = 85 - AndroidCharacter.getMirror('0');
                    byte z = 0;
                    target = (Method) MethodResolver.resolveMethod(x, y, arg1, -1524503645, false, decodeString(z, z, (byte)(z+1)),new Class[]{int.class,int.class
                    });
                }
                return (java.lang.Character) target.invoke(null, args);
            } catch (Throwable throwable) {
                // invoke wraps an exception from the called method in InvocationTargetException,
                // so unwrapping the cause lets that exception reach the caller as itself.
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

    public static int computeInt(Object param0) {
        try {
            try {
                Object[] args = { param0 };
                Method target = (Method) MethodResolver.lookupCachedMethod(328862723);
                if (target == null) {
                    target = (Method) MethodResolver.resolveMethod(TextUtils.indexOf("", '0', 0, 0)+1,(char)(KeyEvent.getMaxKeyCode()>>16),37-View.getDefaultSize(0 ,0), -1859782312, false, decodeString((byte)0, (byte)0, (byte)0),new Class[]{
                    Object.class
                    });
                }
                return (java.lang.Integer) target.invoke(null, args);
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
        // The unchecked cast to T lets a checked Throwable leave methods that declare none.
        // Returning RuntimeException only lets callers write throw rethrow(...), so no return is
        // needed after it.
        throw (T) thrown;
    }

}

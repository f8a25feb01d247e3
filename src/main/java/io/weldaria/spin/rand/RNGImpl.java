/*
 * Supplies random values from one shared SecureRandom whose concrete class is picked when the
 * class loads. The static initializer first sets the key fields with initKeys, because
 * decryptString mixes them into every decoded character, then decodes a class name and
 * instantiates it by reflection. randomInt and randomBytes each decode a method name the same way
 * and invoke it on that instance through Random. createUPN fills four bytes through randomBytes
 * and wraps them in a UPN. Throwables raised along the way are unwrapped to their cause when there
 * is one and rethrown unchecked.
 */
package io.weldaria.spin.rand;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import e.b.a.EmvKtWhenMappings;

import io.weldaria.softpos.kernelsdk.KernelConfigResult;
import io.weldaria.softpos.kernelsdk.KernelState;
import io.weldaria.softpos.kernelsdk.nfc.ReaderException;
import io.weldaria.softpos.kernelsdk.utils.KernelError;

import java.security.SecureRandom;
import java.util.Random;

public class RNGImpl {

    /**
     * keyLong, keyInt and keyChar are folded into each decoded character and stay zero until
     * initKeys runs.
     */
    private static long keyLong;

    // Opaque counters; they only steer the guard checks below.
    private static int opaqueCounter = 1;
    private static int opaqueState;

    private static char keyChar;

    private static int initCounter = 1;

    private static int keyInt;

    private static int initState;

    /**
     * Assigned once in the static initializer; if that initializer throws, class initialization
     * fails and the class cannot be used.
     */
    private static final SecureRandom srandom;

    static {
        try {
            // Must come before decryptString, since every decoded character XORs in the key
            // fields.
            initKeys();
            int zero = 2 % 2;
            int step = initCounter + 17;
            initState = step % 128;
            int parity = step % 2;
            SecureRandom random;
            try {
                // An empty string contains no '0', so lastIndexOf gives -1 and offset works out to
                // 0.
                int offset = -1 - TextUtils.lastIndexOf("", '0');
                // Any timeout below 65536 shifts right to 0, leaving the seed at 20541.
                char seed = (char) (20541 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                Object[] o = new Object[1];
                decryptString("\0\0\0\0", "", offset, seed, "", o);
                // The decoded name is loaded and its no-argument constructor is called; the cast
                // requires a SecureRandom or a subclass.
                random = (SecureRandom) Class.forName((String) o[0]).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable cause) {
                // Reflection wraps constructor exceptions in InvocationTargetException, so the
                // cause is rethrown when present to surface the real error.
                Throwable m = cause.getCause();
                if (m != null) {
                    throw m;
                }
                throw cause;
            }
            srandom = random;
            int next = initCounter + 125;
            initState = next % 128;
            if (next % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes an obfuscated string and stores it in out[0].
    private static void decryptString(final String state, final String data, final int offset, final char seed, final String key, final Object[] out) {
        // A null argument becomes a null array, which then fails with NullPointerException on the
        // length reads below.
        char[] keySource = (char[]) (key != null ? key.toCharArray() : key);
        char[] n = (char[]) (data != null ? data.toCharArray() : data);
        char[] stateSource = (char[]) (state != null ? state.toCharArray() : state);
        EmvKtWhenMappings holder = new EmvKtWhenMappings();
        int keyLength = keySource.length;
        char[] l = new char[keyLength];
        int stateLength = stateSource.length;
        char[] kLocal = new char[stateLength];

        // Working on copies leaves the caller's strings untouched.
        System.arraycopy(keySource, 0, l, 0, keyLength);
        System.arraycopy(stateSource, 0, kLocal, 0, stateLength);

        // Indexing 0 here and 2 below requires key and state arrays of at least one and three
        // characters.
        l[0] ^= seed;
        kLocal[2] += (char) offset;

        int length = n.length;
        char[] r = new char[length];
        // mappingInt serves as the loop index, and mappingChar is read back after updateState to
        // become the new key character at temp.
        holder.mappingInt = 0;

        while (holder.mappingInt < length) {
            int j = KernelError.keyIndex(holder);
            int temp = KernelState.targetIndex(holder);
            KernelConfigResult.updateState(holder, l[holder.mappingInt % 4] * 32718, kLocal[j]);
            kLocal[temp] = ReaderException.combine(l[temp] * 32718, kLocal[j]);
            l[temp] = holder.mappingChar;
            int mi = holder.mappingInt;
            char t1 = n[holder.mappingInt];
            // The data character is XORed with the current key character and the three key fields,
            // each first XORed with the same 64-bit mask; narrowing to char keeps only the low 16
            // bits.
            r[mi] = (char) (int) (l[temp] ^ t1 ^ (keyLong ^ 0x68b483957b81a4f7L)
                    ^ (int) (keyInt ^ 0x68b483957b81a4f7L)
                    ^ (char) (int) (keyChar ^ 0x68b483957b81a4f7L));
            holder.mappingInt++;
        }

        // The result always has as many characters as data.
        out[0] = new String(r);
    }

    /**
     * Calling this again only restores the same key values that decryptString depends on.
     */
    static void initKeys() {
        keyLong = 7544799953797883127L;
        keyInt = 1710049380;
        keyChar = '\ua4f7';
    }

    /**
     * Draws one int by invoking a reflectively named no-argument method on the shared generator
     * and unboxing its Integer result.
     */
    private static int randomInt() {
        try {
            int zero = 2 % 2;
            int step = opaqueCounter + 29;
            opaqueState = step % 128;
            int parity = step % 2;
            SecureRandom srandom = RNGImpl.srandom;
            int a;
            try {
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                // Zero input with zero bases yields a fraction of 0, so the sign term is 0 and
                // offset stays -1654721960.
                int offset = -1654721960 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
                // indexOf of an empty string in an empty string is 0, so the seed is 0.
                char seed = (char) TextUtils.indexOf("", "");
                Object[] o = new Object[1];
                decryptString("\0\0\0\0", "", offset, seed, "", o);
                // Looking the method up on Random still dispatches to any override in the
                // SecureRandom instance.
                a = (Integer) Random.class.getMethod((String) o[0], null).invoke(srandom, null);
            } catch (Throwable cause) {
                Throwable m = cause.getCause();
                if (m != null) {
                    throw m;
                }
                throw cause;
            }
            int next = opaqueState + 3;
            opaqueCounter = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return a;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Fills the caller's array in place through a reflectively named Random method that takes
     * byte[]; the array length sets how many bytes are written.
     */
    private static void randomBytes(final byte[] bytes) {
        try {
            int zero = 2 % 2;
            SecureRandom srandom = RNGImpl.srandom;
            int step = opaqueCounter + 79;
            opaqueState = step % 128;
            int parity = step % 2;
            try {
                Object[] args = {bytes};
                int offset = -1217959487 - TextUtils.indexOf("", "");
                // Any cache size below 16777216 shifts to 0, making the seed 0.
                char seed = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                Object[] o = new Object[1];
                decryptString("\0\0\0\0", "", offset, seed, "", o);
                Random.class.getMethod((String) o[0], byte[].class).invoke(srandom, args);
            } catch (final Throwable cause) {
                Throwable m = cause.getCause();
                if (m != null) {
                    throw m;
                }
                throw cause;
            }
            int next = opaqueCounter + 97;
            opaqueState = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static UPN createUPN() {
        int zero = 2 % 2;
        // Exactly four bytes, the only length the UPN constructor accepts without throwing
        // IllegalArgumentException.
        final byte[] b = new byte[4];
        randomBytes(b);
        final UPN upn = new UPN(b);
        int step = opaqueState + 39;
        opaqueCounter = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return upn;
    }

    // Lets checked throwables pass through without being declared.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}

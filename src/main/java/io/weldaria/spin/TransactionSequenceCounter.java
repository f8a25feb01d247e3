/*
 * Keeps a persistent transaction counter in SharedPreferences. increment reads the stored long,
 * wraps it, adds one, stores it and returns it. The preference key is rebuilt on each call by
 * decodeString, which runs every character through a seeded step and XORs it with a fixed mask.
 */
package io.weldaria.spin;

import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.view.ViewConfiguration;

import e.b.a.InternalReaderParkedDetection;

import io.weldaria.softpos.kernelsdk.VasState;
import io.weldaria.spin.msg.SpinEMVMessageStatus;

public class TransactionSequenceCounter {
    private static int decodeStateCounter = 1;
    private static int decodeIndexA = 0;
    private static int decodeIndexB = 1;
    private static int decodeStateTemp = 0;
    /**
     * XORed with a second constant in decodeString to form the mask applied to every character.
     */
    private static long decodeKeyLong = -7840297145545085722L;
    SharedPreferences preferences;

    public TransactionSequenceCounter(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public long increment() {
        int unused = 2 % 2;
        int next = decodeStateCounter + 85;
        decodeStateTemp = next % 128;
        int parity = next % 2;
        SharedPreferences preferences = this.preferences;
        Object[] readKey = new Object[1];
        // getBitsPerPixel returns -1 for format 0, so the seed is 62603; the write key gets the
        // same seed while the key repeat timeout is under 65536 ms, so both calls use one key.
        decodeString("", 62602 - ImageFormat.getBitsPerPixel(0), readKey);
        // the stored counter wraps within the unsigned 32-bit range
        long value = preferences.getLong(((String) readKey[0]).intern(), 0L) % 4294967295L + 1L;
        // Stored 0 gives 1, stored 4294967294 gives 4294967295, and stored 4294967295 wraps to 0 +
        // 1 = 1.
        SharedPreferences.Editor edit = this.preferences.edit();
        Object[] writeKey = new Object[1];
        decodeString("", 62603 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), writeKey);
        String internedName = ((String) writeKey[0]).intern();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next call reads the new value.
        edit.putLong(internedName, value).apply();
        int after = decodeStateTemp + 53;
        decodeStateCounter = after % 128;
        int afterParity = after % 2;
        return value;
    }

    // decodes an obfuscated preference key
    private static void decodeString(String str, int seed, Object[] result) {
        Object source = str;
        int unused = 2 % 2;
        int counter = decodeIndexB;
        int next = counter + 117;
        decodeIndexA = next % 128;
        int parity = next % 2;
        if (str != null) {
            counter += 99;
            decodeIndexA = counter % 128;
            if (counter % 2 != 0) {
                str.toCharArray();
                throw null;
            }
            source = str.toCharArray();
        }
        char[] chars = (char[]) source;
        InternalReaderParkedDetection listener = new InternalReaderParkedDetection();
        // parkedX carries the seed and parkedY the current index into decodeStep and advanceIndex.
        listener.parkedX = seed;
        int length = chars.length;
        long[] decoded = new long[length];
        listener.parkedY = 0;
        while (listener.parkedY < chars.length) {
            int step = decodeIndexB + 85;
            decodeIndexA = step % 128;
            int stepParity = step % 2;
            decoded[listener.parkedY] = VasState.Result.decodeStep(chars[listener.parkedY], listener, listener)
                    ^ (decodeKeyLong ^ 0x1708abc91793a6deL);
            SpinEMVMessageStatus.advanceIndex(listener, listener);
        }
        char[] output = new char[length];
        listener.parkedY = 0;
        int after = decodeIndexA + 3;
        decodeIndexB = after % 128;
        int afterParity = after % 2;
        while (listener.parkedY < chars.length) {
            // The cast keeps only the low 16 bits of each masked value.
            output[listener.parkedY] = (char) (int) decoded[listener.parkedY];
            SpinEMVMessageStatus.advanceIndex(listener, listener);
        }
        // The key goes back through the first slot of the caller's array.
        result[0] = new String(output);
    }
}

/*
 * Holds one option entry: a title, a subtitle and an enabled flag, all set once in the constructor
 * and read back through getters. Each getter and toString also steps the static counters state and
 * stateShadow by fixed offsets modulo 128, so a call on any instance changes the values that every
 * other instance sees. toString joins title and subTitle with separators built by
 * decodeByteCounter0. That method rebuilds a string character by character from a seed, using a
 * per-call cursor object and the static key deSeed1.
 */
package io.weldaria.spin.msg;

import android.graphics.Color;
import android.os.SystemClock;

import e.b.a.InternalReaderParkedDetection;

import io.weldaria.softpos.kernelsdk.VasState;

public class SpinEMVOption {
    /**
     * decodeState and decodeStateShadow are used only by decodeByteCounter0, while state and
     * stateShadow are shared by the getters and toString.
     */
    private static int decodeState;
    private static int decodeStateShadow = 1;
    private static int state;
    private static int stateShadow;
    /**
     * Key mixed into every decoded character; it is XORed with a second constant before use, so
     * neither value alone is the effective key.
     */
    private static long deSeed1;
    private final String title;
    private final String subTitle;
    private final boolean enabled;

    static {
        System.loadLibrary("");
        // The counters start here, and every later call advances them from these values.
        state = 0;
        stateShadow = 1;
        deSeed1 = 6487244384096625519L;
    }

    public SpinEMVOption(String title, String subTitle, boolean enabled) {
        this.title = title;
        this.subTitle = subTitle;
        this.enabled = enabled;
    }

    public String getTitle() {
        int zero = 2 % 2;
        // Worked step: with state 0, step is 81 and stateShadow becomes 81; nextStep is then 122,
        // so state becomes 122, an even value, and the title is returned.
        int step = state + 81;
        int shadow = stateShadow = step % 128;
        int parity = step % 2;
        String title = this.title;
        int nextStep = shadow + 41;
        state = nextStep % 128;
        if (nextStep % 2 != 0) {
            int trap = 29 / 0;
        }
        return title;
    }

    public String getSubTitle() {
        int zero = 2 % 2;
        int stateShadow = SpinEMVOption.stateShadow;
        // Both assignments write state, so only the second, stateShadow + 67 mod 128, survives;
        // with stateShadow 1 this gives 68, which is even, and the subtitle is returned.
        int step = stateShadow + 1;
        state = step % 128;
        int parity = step % 2;
        String subTitle = this.subTitle;
        int nextStep = stateShadow + 67;
        state = nextStep % 128;
        if (nextStep % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return subTitle;
    }

    public boolean isEnabled() {
        int zero = 2 % 2;
        // Worked step: with stateShadow 1, step 82 puts state at 82, and nextStep 139 sets
        // stateShadow to 11; nextStep is odd, so the flag is returned.
        int step = stateShadow + 81;
        int current = state = step % 128;
        int parity = step % 2;
        boolean enabled = this.enabled;
        int nextStep = current + 57;
        stateShadow = nextStep % 128;
        if (nextStep % 2 == 0) {
            throw null;
        }
        return enabled;
    }

    @Override
    public String toString() {
        int zero = 2 % 2;
        StringBuilder builder = new StringBuilder().append(title);
        // Color.blue(0) takes the low byte of 0, which is 0, so this seed is always 44687.
        int seed = 44687 - Color.blue(0);
        Object[] out = new Object[1];
        decodeByteCounter0("", seed, out);
        StringBuilder builder1 = builder.append(((String) out[0]).intern()).append(subTitle);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The sign term adds 1 whenever elapsedRealtime is positive, which gives a seed of 53681.
        int seed1 = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 53680;
        Object[] out1 = new Object[1];
        decodeByteCounter0("", seed1, out1);
        String result = builder1.append(((String) out1[0]).intern()).toString();
        int step = state + 5;
        stateShadow = step % 128;
        int parity = step % 2;
        return result;
    }

    // Decodes an encoded string with the given seed and stores the result in out[0].
    private static void decodeByteCounter0(String str, int seed, Object[] out) {
        Object source = str;
        int zero = 2 % 2;
        // The counter advances by 95 mod 128 before conversion; a null str skips toCharArray and
        // leaves source null.
        int counter = decodeState;
        int step = counter + 95;
        decodeStateShadow = step % 128;
        convert: {
            if (step % 2 == 0) {
                int trap = 59 / 0;
                if (str == null) {
                    break convert;
                }
            } else if (str == null) {
                break convert;
            }
            counter += 91;
            decodeStateShadow = counter % 128;
            int parity = counter % 2;
            source = str.toCharArray();
        }
        char[] chars = (char[]) source;
        InternalReaderParkedDetection detection = new InternalReaderParkedDetection();
        // parkedX carries the seed and parkedY is the loop index; nothing in the loop changes
        // parkedY except advance, so ending the loop depends on that call.
        detection.parkedX = seed;
        int length = chars.length;
        long[] mixed = new long[length];
        detection.parkedY = 0;
        while (detection.parkedY < chars.length) {
            // Each character is scrambled against the cursor state and then XORed with deSeed1 ^
            // 0x1708abc91793a6deL; the result stays a long until the second pass.
            mixed[detection.parkedY] = VasState.Result.scramble(chars[detection.parkedY], detection, detection) ^ (deSeed1 ^ 0x1708abc91793a6deL);
            SpinEMVMessageStatus.advance(detection, detection);
        }
        char[] decoded = new char[length];
        detection.parkedY = 0;
        while (detection.parkedY < chars.length) {
            // The second pass restarts the index at 0 and narrows each long to its low 16 bits as
            // a char.
            decoded[detection.parkedY] = (char) (int) mixed[detection.parkedY];
            SpinEMVMessageStatus.advance(detection, detection);
        }
        out[0] = new String(decoded);
    }

    public static native char z(int first, int second, int third, int fourth);
}

/*
 * Represents a UI action message that carries an action type, a message identifier and a list of
 * SpinEMVOption entries, and fills in the SpinEMVMessage methods. type and msg are final, options
 * is set in the constructor, and only the getters read them back. dump returns toString, which
 * builds labelled text from the hex id and name of type and msg and from the option array, with
 * separators built by decodeString. serialize returns an empty array, and getUIMessage and
 * getMessageID return null when they return. Every method advances the static counters state and
 * stateShadow modulo 128, and these are shared across instances.
 */
package io.weldaria.spin.msg;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import e.b.a.InternalReaderParkedDetection;

import io.weldaria.softpos.kernelsdk.VasState;
import io.weldaria.spin.SpinUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class SpinEMVUIAction extends SpinEMVMessage {
    private static int decodeState;
    private static int decodeStateShadow = 1;
    /**
     * Key used by decodeString; like the option class, it is XORed with 0x1708abc91793a6deL before
     * being applied to each character.
     */
    private static long decodeKey = -3080328510107271531L;
    private static int state;
    private static int stateShadow = 1;
    private final SpinEMVActionType type;
    private final SpinEMVMessageIdentifier msg;
    private ArrayList<SpinEMVOption> options;

    public SpinEMVActionType getType() {
        int zero = 2 % 2;
        // With state 0, step 63 sets stateShadow to 63 and nextStep 64 sets state to 64; the type
        // is returned whatever the parity.
        int step = state + 63;
        int shadow = stateShadow = step % 128;
        int parity = step % 2;
        SpinEMVActionType type = this.type;
        int nextStep = shadow + 1;
        state = nextStep % 128;
        int nextParity = nextStep % 2;
        return type;
    }

    public SpinEMVMessageIdentifier getMsg() {
        int zero = 2 % 2;
        // With stateShadow 1, step 26 sets state to 26, and nextStep 97 sets stateShadow to 97.
        int step = stateShadow + 25;
        int current = state = step % 128;
        int parity = step % 2;
        SpinEMVMessageIdentifier msg = this.msg;
        int nextStep = current + 71;
        stateShadow = nextStep % 128;
        int nextParity = nextStep % 2;
        return msg;
    }

    public SpinEMVUIAction(SpinEMVActionType type, SpinEMVMessageIdentifier msg, ArrayList<SpinEMVOption> options) {
        this.type = type;
        this.msg = msg;
        // The list is stored as given, so later changes the caller makes to it show up in
        // getOptions and toString.
        this.options = options;
    }

    @Override
    public String dump() {
        int zero = 2 % 2;
        int step = state + 99;
        stateShadow = step % 128;
        int parity = step % 2;
        // The dumped text is exactly the toString output.
        String dumped = toString();
        int nextStep = state + 93;
        stateShadow = nextStep % 128;
        if (nextStep % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return dumped;
    }

    @Override
    public SpinEMVMessageSignal getUIMessage() {
        int zero = 2 % 2;
        int stateShadow = SpinEMVUIAction.stateShadow;
        int step = stateShadow + 107;
        state = step % 128;
        if (step % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        // stateShadow here is the local copy, so the += 27 leaves the static field unchanged, and
        // state becomes (stateShadow + 27) mod 128.
        stateShadow += 27;
        state = stateShadow % 128;
        if (stateShadow % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return null;
    }

    @Override
    public SpinEMVMessageID getMessageID() {
        int zero = 2 % 2;
        // Only state feeds this step; stateShadow takes (state + 37) mod 128.
        int step = state + 37;
        stateShadow = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return null;
    }

    @Override
    public byte[] serialize() {
        int zero = 2 % 2;
        int step = state + 37;
        int shadow = stateShadow = step % 128;
        int parity = step % 2;
        // A new zero-length array is returned on each call, so this action contributes no bytes
        // when serialized.
        byte[] result = new byte[0];
        int nextStep = shadow + 47;
        state = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }

    private static byte[] readBytes(ByteBuffer bb, int size) {
        int zero = 2 % 2;
        int step = stateShadow + 19;
        state = step % 128;
        if (step % 2 != 0) {
            bb.get(new byte[size]);
            ((Object) null).hashCode();
            throw null;
        }
        // ByteBuffer.get fills the whole array from the current position, advances it by size, and
        // throws BufferUnderflowException if fewer than size bytes remain.
        byte[] result = new byte[size];
        bb.get(result);
        return result;
    }

    // Decodes an encoded string with the given seed and stores the result in out[0].
    private static void decodeString(String str, int seed, Object[] out) {
        int zero = 2 % 2;
        char[] chars = str != null ? str.toCharArray() : (char[]) (Object) str;
        InternalReaderParkedDetection detection = new InternalReaderParkedDetection();
        // The cursor object holds the seed in parkedX and the index in parkedY, which only advance
        // moves forward.
        detection.parkedX = seed;
        int length = chars.length;
        long[] mixed = new long[length];
        detection.parkedY = 0;
        while (detection.parkedY < chars.length) {
            mixed[detection.parkedY] = VasState.Result.scramble(chars[detection.parkedY], detection, detection)
                    ^ (SpinEMVUIAction.decodeKey ^ 0x1708abc91793a6deL);
            SpinEMVMessageStatus.advance(detection, detection);
            // The decode counters step once per character in each pass and do not affect the
            // decoded output.
            int step = decodeState + 95;
            decodeStateShadow = step % 128;
            int parity = step % 2;
        }
        char[] decoded = new char[length];
        detection.parkedY = 0;
        while (detection.parkedY < chars.length) {
            // Each long is cut to its low 16 bits, giving one char per input character, so the
            // output has the same length as str.
            decoded[detection.parkedY] = (char) (int) mixed[detection.parkedY];
            SpinEMVMessageStatus.advance(detection, detection);
            int step = decodeStateShadow + 115;
            decodeState = step % 128;
            if (step % 2 != 0) {
                int ratio = 5 / 4;
            }
        }
        out[0] = new String(decoded);
    }

    @Override
    public String toString() {
        int zero = 2 % 2;
        StringBuilder builder = new StringBuilder();
        int seed = 57456 - TextUtils.lastIndexOf("", '0');
        Object[] out = new Object[1];
        decodeString("",
                seed, out);
        StringBuilder builder1 = builder.append(((String) out[0]).intern())
                .append(SpinUtils.toHexString(new byte[]{type.id}));
        // For any pid below 2^22 the shift gives 0, which makes this seed 8677.
        int seed1 = 8677 - (android.os.Process.myPid() >> 22);
        Object[] out1 = new Object[1];
        decodeString("", seed1, out1);
        StringBuilder builder2 = builder1.append(((String) out1[0]).intern()).append(type);
        int seed2 = TextUtils.indexOf("", '0', 0, 0) + 62132;
        Object[] out2 = new Object[1];
        decodeString("",
                seed2, out2);
        StringBuilder builder3 = builder2.append(((String) out2[0]).intern())
                .append(SpinUtils.toHexString(new byte[]{msg.id}));
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // complexToFraction(0, 0, 0) multiplies a zero value by a zero base and yields 0, so seed3
        // is 8677, the same as seed1.
        int seed3 = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 8677;
        Object[] out3 = new Object[1];
        decodeString("", seed3, out3);
        StringBuilder builder4 = builder3.append(((String) out3[0]).intern()).append(msg);
        // A fading edge length below 65536 shifts to 0, which gives 64433.
        int seed4 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 64433;
        Object[] out4 = new Object[1];
        decodeString("",
                seed4, out4);
        // Arrays.toString lists each option through SpinEMVOption.toString, in list order.
        StringBuilder builder5 = builder4.append(((String) out4[0]).intern()).append(Arrays.toString(options.toArray()));
        int seed5 = TextUtils.getCapsMode("", 0, 0) + 56569;
        Object[] out5 = new Object[1];
        decodeString("", seed5, out5);
        String result = builder5.append(((String) out5[0]).intern()).toString();
        int step = stateShadow + 117;
        state = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return result;
    }

    public ArrayList<SpinEMVOption> getOptions() {
        int zero = 2 % 2;
        // With state 0, step 3 sets stateShadow to 3 and nextStep 52 sets state to 52, which is
        // even, so the list is returned.
        int step = state + 3;
        int shadow = stateShadow = step % 128;
        int parity = step % 2;
        // The stored list itself is returned rather than a copy, so callers that modify it change
        // this action's options.
        ArrayList<SpinEMVOption> options = this.options;
        int nextStep = shadow + 49;
        state = nextStep % 128;
        if (nextStep % 2 != 0) {
            int trap = 39 / 0;
        }
        return options;
    }
}

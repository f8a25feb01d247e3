package io.weldaria.spin;

import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import e.b.a.InternalReaderLoopExit;
import e.b.a.InternalReadercancelReading1;

import io.weldaria.softpos.kernelsdk.utils.CellSignal;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String SP_LIB_CHECKSUMS;
    public static final String BUILD_TYPE;
    public static final String LIBRARY_PACKAGE_NAME;
    private static int decodeCursorA = 0;
    private static int decodeCursorB = 1;
    private static int initSeed;
    private static char[] alphabet;
    private static char separatorChar;
    private static int stateFlag;
    static {
        stateFlag = 1;
        initDecodeTables();

        {
            int length = 2 - TextUtils.getOffsetAfter("", 0);
            byte key = (byte) (ImageFormat.getBitsPerPixel(0) + 55);
            Object[] result = new Object[1];
            decode(length, key, "", result);
            SP_LIB_CHECKSUMS = ((String) result[0]).intern();
        }

        {
            int length = ImageFormat.getBitsPerPixel(0) + 8;
            byte key = (byte) (83 - KeyEvent.keyCodeFromString(""));
            Object[] result = new Object[1];
            decode(length, key, "", result);
            BUILD_TYPE = ((String) result[0]).intern();
        }

        {
            int length = 15 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            byte key = (byte) (9 - (ViewConfiguration.getScrollBarSize() >> 8));
            Object[] result = new Object[1];
            decode(length, key, "", result);
            LIBRARY_PACKAGE_NAME = ((String) result[0]).intern();
        }

        int next = initSeed + 115;
        stateFlag = next % 128;
        int parity = next % 2;
    }

    private static void decode(int len, byte key, String src, Object[] dest) {
        int unusedMod = 2 % 2;
        char[] in = (char[]) (src != null ? src.toCharArray() : src);

        InternalReaderLoopExit state = new InternalReaderLoopExit();
        char[] digraphs = alphabet;

        if (digraphs != null) {
            int tableLength = digraphs.length;
            char[] copy = new char[tableLength];
            int i = 0;
            while (i < tableLength) {
                int step = decodeCursorA + 27;
                decodeCursorB = step % 128;
                if (step % 2 == 0) {
                    copy[i] = CellSignal.Companion.unmask(digraphs[i]);
                    i %= 0;
                    continue;
                }
                copy[i] = CellSignal.Companion.unmask(digraphs[i]);
                i++;
            }
            digraphs = copy;
        }
        char separator = CellSignal.Companion.unmask(separatorChar);

        char[] output = new char[len];
        int pairEnd;

        // an odd trailing char is only shifted by the key
        if (len % 2 != 0) {
            pairEnd = len - 1;
            output[pairEnd] = (char) (in[pairEnd] - key);
        } else {
            pairEnd = len;
        }

        if (pairEnd > 1) {
            int step = decodeCursorA + 65;
            decodeCursorB = step % 128;
            int parity = step % 2;
            state.loopIndex = 0;
            while (state.loopIndex < pairEnd) {
                int pairStep = decodeCursorB + 27;
                decodeCursorA = pairStep % 128;
                int pairParity = pairStep % 2;
                state.exitChar = in[state.loopIndex];
                state.exitFlag = in[state.loopIndex + 1];

                if (state.exitChar == state.exitFlag) {
                    int sameStep = decodeCursorB + 67;
                    decodeCursorA = sameStep % 128;
                    int sameParity = sameStep % 2;
                    output[state.loopIndex] = (char) (state.exitChar - key);
                    output[state.loopIndex + 1] = (char) (state.exitFlag - key);
                } else if (CellSignal.Companion.locateDigraph(state, state, separator, state, state, separator, state, state, separator, state, state, separator, state) == state.exitEnd) {
                    int first = InternalReadercancelReading1.wrappedIndex(state, state, separator, separator, state, state, separator, separator, state, separator, state);
                    int second = state.loopLimit * separator + state.exitEnd;
                    output[state.loopIndex] = digraphs[first];
                    output[state.loopIndex + 1] = digraphs[second];
                } else if (state.loopCount == state.loopLimit) {
                    state.exitStart = (state.exitStart + separator - 1) % separator;
                    state.exitEnd = (state.exitEnd + separator - 1) % separator;
                    int first = state.loopCount * separator + state.exitStart;
                    int second = state.loopLimit * separator + state.exitEnd;
                    output[state.loopIndex] = digraphs[first];
                    output[state.loopIndex + 1] = digraphs[second];
                } else {
                    int first = state.loopCount * separator + state.exitEnd;
                    int second = state.loopLimit * separator + state.exitStart;
                    output[state.loopIndex] = digraphs[first];
                    output[state.loopIndex + 1] = digraphs[second];
                }
                state.loopIndex += 2;
            }
        }

        for (int i = 0; i < len; i++) {
            output[i] ^= 0x359a;
        }

        dest[0] = new String(output);
    }

    static void initDecodeTables() {
        alphabet = new char[]{};
        separatorChar = '\ue370';
    }
}

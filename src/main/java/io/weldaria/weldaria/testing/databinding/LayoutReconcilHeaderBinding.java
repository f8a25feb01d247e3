/*
 * Binds the layout_reconcil_header layout, a LinearLayout root with four TextViews found by ID,
 * and is obtained through inflate or bind. Alongside the binding, most methods rewrite the static
 * counters stateA, stateB, decodeIndexA and decodeIndexB with modulo-128 arithmetic, so all
 * instances and threads share that mutable state. When a required view is missing, bind builds its
 * error message prefix with decodeString, which selects entries from the static cipherChars table
 * and adjusts them by cipherKey. It then throws that prefix joined with the missing resource name.
 */
package io.weldaria.weldaria.testing.databinding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import decoder.support.state.DecoderState;
import io.weldaria.weldaria.testing.R;

/**
 * The root and all four TextView fields are assigned once in the private constructor, which only
 * bind calls, after every lookup succeeds.
 */
public final class LayoutReconcilHeaderBinding implements ViewBinding {
    /**
     * decodeIndexA and decodeIndexB are written only inside decodeString, where they steer the
     * branch taken in the character mode.
     */
    private static int decodeIndexA;
    private static int decodeIndexB = 1;
    /**
     * Each new value is (other counter + constant) % 128. Both counters start non-negative, so
     * they stay within 0 to 127.
     */
    private static int stateA;
    private static int stateB = 1;
    /**
     * Table read by decodeString; each entry is XORed with a fixed mask before use, and each
     * output character comes from an entry chosen by an input index.
     */
    private static char[] cipherChars = {};
    private static int cipherKey = 894225220;
    /**
     * flagBytes is checked first in decodeString, so while it stays true the byte mode runs and
     * flagChars is not consulted.
     */
    private static boolean flagChars = true;
    private static boolean flagBytes = true;
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final TextView reconciliationAr;

    @NonNull
    public final TextView reconciliationEn;

    @NonNull
    public final TextView totalMatched;

    @NonNull
    public final TextView totalMatchedAr;

    @Override
    @NonNull
    public View getRoot() {
        // The counter update writes stateB, but the view returned comes only from getRootLayout.
        int i = 2 % 2;
        int i1 = (stateA + 73) % 128;
        stateB = i1;
        int i2 = i1 % 2;
        LinearLayout linearLayout = getRootLayout();
        int i3 = (stateA + 61) % 128;
        stateB = i3;
        int i4 = i3 % 2;
        return linearLayout;
    }

    private LayoutReconcilHeaderBinding(@NonNull LinearLayout rootLayout,
            @NonNull TextView reconciliationAr, @NonNull TextView reconciliationEn,
            @NonNull TextView totalMatched, @NonNull TextView totalMatchedAr) {
        this.rootLayout = rootLayout;
        this.reconciliationAr = reconciliationAr;
        this.reconciliationEn = reconciliationEn;
        this.totalMatched = totalMatched;
        this.totalMatchedAr = totalMatchedAr;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        int i = 2 % 2;
        int i1 = stateA;
        int i2 = (i1 + 63) % 128;
        stateB = i2;
        if (i2 % 2 == 0) {
            throw null;
        }
        // This is the same LinearLayout given to the constructor; getRoot delegates here.
        LinearLayout linearLayout = this.rootLayout;
        int i3 = (i1 + 47) % 128;
        stateB = i3;
        int i4 = i3 % 2;
        return linearLayout;
    }

    @NonNull
    public static LayoutReconcilHeaderBinding inflate(@NonNull LayoutInflater layoutInflater) {
        int i = 2 % 2;
        int i2 = (stateA + 107) % 128;
        stateB = i2;
        int i3 = i2 % 2;
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static LayoutReconcilHeaderBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean z) {
        int i = 2 % 2;
        int i2 = (stateA + 19) % 128;
        stateB = i2;
        int i3 = i2 % 2;
        // Inflates with attach set to false so the returned view is the layout root, then attaches
        // by hand; viewGroup must be non-null when z is true.
        View inflate = layoutInflater.inflate(R.layout.layout_reconcil_header, viewGroup, false);
        if (z) {
            stateB = (stateA + 31) % 128;
            viewGroup.addView(inflate);
        }
        LayoutReconcilHeaderBinding bind = bind(inflate);
        int i4 = (stateA + 47) % 128;
        stateB = i4;
        if (i4 % 2 == 0) {
            throw null;
        }
        return bind;
    }

    @NonNull
    public static LayoutReconcilHeaderBinding bind(@NonNull View view) {
        int i = 2 % 2;
        int i2 = (stateA + 105) % 128;
        stateB = i2;
        int i3 = i2 % 2;
        // i4 tracks the ID currently being looked up, so after any failed lookup the code below
        // reports that ID.
        int i4 = R.id.reconciliation_ar;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i4);
        if (textView != null) {
            int i5 = (stateB + 11) % 128;
            stateA = i5;
            i4 = R.id.reconciliation_en;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i4);
            if (i5 % 2 != 0) {
                int i6 = 30 / 0;
            }
            if (textView2 != null) {
                i4 = R.id.total_matched;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i4);
                if (textView3 != null) {
                    int i7 = (stateB + 23) % 128;
                    stateA = i7;
                    int i8 = i7 % 2;
                    i4 = R.id.total_matched_ar;
                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, i4);
                    if (textView4 != null) {
                        // Reached only when all four lookups are non-null; casting the root to
                        // LinearLayout throws ClassCastException if the layout root has another
                        // type.
                        return new LayoutReconcilHeaderBinding((LinearLayout) view, textView, textView2, textView3, textView4);
                    }
                }
            }
        }
        // Example: if total_matched is absent, i4 equals R.id.total_matched, and getResourceName
        // yields its package:type/entry name.
        String resourceName = view.getResources().getResourceName(i4);
        Object[] out = new Object[1];
        // decodeString delivers its result through out[0] rather than a return value; that string
        // becomes the message prefix.
        decodeString("", null, null, TextUtils.indexOf("", "", 0) + 127, out);
        throw new NullPointerException(((String) out[0]).intern().concat(resourceName));
    }

    /**
     * Decodes a string by combining character data, indices, and numeric offsets.
     */
    private static void decodeString(
            String byteData,
            int[] indexData,
            String charData,
            int offset,
            Object[] out) {
        int i = 2;

        try {
            int i2 = i % i;
            // Null inputs are kept as null, so only the array that the chosen mode reads needs to
            // be supplied.
            char[] chars2 = charData != null ? charData.toCharArray() : null;
            // ISO-8859-1 maps each char from 0 to 255 to one byte of the same bits, so the array
            // has one entry per character, and values above 127 become negative bytes.
            byte[] bytes2 = byteData != null ? byteData.getBytes("ISO-8859-1") : null;

            DecoderState obj = new DecoderState();

            char[] buffer = cipherChars;

            // Works on a fresh copy, so cipherChars itself is never altered. The XOR with a long
            // widens the value, and the char cast keeps its low 16 bits.
            if (buffer != null) {
                int a1 = (decodeIndexB + 99) % 128;
                decodeIndexA = a1;
                int a2 = a1 % 2;

                char[] temp = new char[buffer.length];
                for (int i3 = 0; i3 < temp.length; i3++) {
                    temp[i3] = (char) (buffer[i3] ^ 0x8FD78B61354CCB72L);
                }
                buffer = temp;
            }

            // use mask of 0x8FD78B61354CCB72 to XOR the key
            long xorMash = 0x8FD78B61354CCB72L;
            // The int cast keeps only the low 32 bits of the XOR. The same secretKey is then
            // subtracted from each selected entry in the byte and index modes.
            int secretKey = (int) (xorMash ^ cipherKey);

            // Byte mode reads bytes2 from last to first, adding offset to each byte to index the
            // table. Example: with three bytes, result[0] comes from bytes2[2] and result[2] from
            // bytes2[0].
            if (flagBytes) {

                int b1 = (decodeIndexA + 123) % 128;
                decodeIndexB = b1;
                int b2 = b1 % 2;

                obj.length = bytes2.length;
                char[] result = new char[obj.length];
                obj.position = 0;

                while (obj.position < obj.length) {

                    result[obj.position] =
                            (char) ((buffer[bytes2[obj.length - 1 - obj.position]
                                    + offset]) - secretKey);

                    obj.position++;
                }

                out[0] = new String(result);
                return;
            }

            // The branch depends on the parity of (decodeIndexA + 57) % 128. Only the odd branch
            // advances position, reading charData in reverse like byte mode but subtracting offset
            // from each index.
            if (flagChars) {

                obj.length = chars2.length;
                char[] result = new char[obj.length];
                obj.position = 0;

                while (obj.position < obj.length) {

                    int c1 = (decodeIndexA + 57) % 128;
                    decodeIndexB = c1;
                    int c2 = c1 % 2;

                    if (c2 == 0) {

                        int shiftedChar =
                                chars2[(obj.length >> 1) << obj.position];

                        result[obj.position] =
                                (char) ((buffer[shiftedChar << offset]) * secretKey);

                    } else {

                        result[obj.position] =
                                (char) ((buffer[chars2[obj.length - 1 - obj.position]
                                        - offset]) - secretKey);

                        obj.position += 1;
                    }
                }

                out[0] = new String(result);
                return;
            }

            // Index mode runs when both flags are false. It uses the same reverse walk, with each
            // indexData value minus offset selecting the table entry.
            obj.length = indexData.length;
            char[] result = new char[obj.length];
            obj.position = 0;

            while (obj.position < obj.length) {

                result[obj.position] =
                        (char) ((buffer[indexData[obj.length - 1 - obj.position]
                                - offset]) - secretKey);

                obj.position++;
            }

            out[0] = new String(result);
        } catch (Throwable throwable) {
            // Any failure, including the checked UnsupportedEncodingException declared by getBytes
            // and any out-of-range table index, is rethrown unchanged without wrapping.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original Throwable propagates as is while the
     * compiler treats it as unchecked. The declared RuntimeException is never actually returned;
     * the type only lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

/*
 * Binds the receipts layout. Its only required child is a nested receipt content layout, which is
 * bound through its own binding. If that child is missing, bind throws a NullPointerException
 * whose message is the missing id's resource name after a prefix built by decodeString from the
 * static alphabet and key. sneakyThrow lets decodeString pass on any failure without a throws
 * clause.
 */
package io.weldaria.weldaria.testing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.weldaria.testing.R;

import strings.decode.state.CharDecodeState;

public final class LayoutReceiptsBinding implements ViewBinding {
  /**
   * The alphabet is stored XORed. decodeString XORs a copy back before indexing it.
   */
  private static char[] alphabet = {};

  /**
   * XORed with the same 64-bit constant, this key gives the value subtracted from each alphabet
   * entry that is looked up.
   */
  private static int alphabetKey = 894225250;

  /**
   * While useByteCodes is also true, this path is not reached, because the byte path returns
   * first.
   */
  private static boolean useCharCodes = true;

  /**
   * While true, the byte path runs and returns before the char and int paths.
   */
  private static boolean useByteCodes = true;

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutReceiptContentBinding receiptContent1;

  private LayoutReceiptsBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutReceiptContentBinding receiptContent1) {
    this.rootView = rootView;
    this.receiptContent1 = receiptContent1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReceiptsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReceiptsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params and attaching happens below.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_receipts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReceiptsBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as the required view is missing.
    int id;
    missingId: {
      // id keeps this lookup's id, so the message after the block can name it.
      id = R.id.receipt_content_1;
      View receiptContent1 = ViewBindings.findChildViewById(rootView, id);
      if (receiptContent1 == null) {
        break missingId;
      }
      LayoutReceiptContentBinding binding_receiptContent1 = LayoutReceiptContentBinding.bind(receiptContent1);

      // The layout root must be a LinearLayout; any other type throws ClassCastException.
      LinearLayout linearRoot = (LinearLayout) rootView;
      return new LayoutReceiptsBinding(linearRoot, binding_receiptContent1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Edge slop below 65536 pixels shifts to 0, which gives offset 127.
    int offset = 127 - (ViewConfiguration.getEdgeSlop() >> 16);
    Object[] out = new Object[1];
    // Only the encoded string is given, and codes and chars are null, so only the byte path has
    // input.
    decodeString("", null, null, offset, out);
    throw new NullPointerException(((String) out[0]).intern().concat(missingId));
  }

  // Decodes an obfuscated string through the static alphabet into out[0].
  private static void decodeString(String encoded, int[] codes, String chars, int offset,
      Object[] out) {
    try {
      Object source = encoded;
      // A null chars leaves charCodes null.
      char[] charCodes = (char[]) (chars != null ? chars.toCharArray() : chars);
      if (encoded != null) {
        // ISO-8859-1 maps each char below 256 to one byte of that value. Values 128 to 255 become
        // negative bytes before offset is added.
        source = encoded.getBytes("ISO-8859-1");
      }
      byte[] byteCodes = (byte[]) source;
      CharDecodeState state = new CharDecodeState();
      char[] alphabet = LayoutReceiptsBinding.alphabet;
      if (alphabet != null) {
        int length = alphabet.length;
        char[] decoded = new char[length];
        int j = 0;
        while (j < length) {
          decoded[j] = (char) (int) (alphabet[j] ^ 0x8fd78b61354ccb72L);
          j++;
        }
        alphabet = decoded;
      }
      int key = (int) (0x8fd78b61354ccb72L ^ alphabetKey);
      if (useByteCodes) {
        state.length = byteCodes.length;
        char[] result = new char[state.length];
        state.position = 0;
        while (state.position < state.length) {
          // Output position p takes the code at length-1-p, so the order is reversed. For example,
          // with length 3, position 0 reads byteCodes[2]. Byte codes add offset, while char and
          // int codes subtract it.
          result[state.position] = (char) (alphabet[byteCodes[state.length - 1 - state.position] + offset] - key);
          state.position++;
        }
        out[0] = new String(result);
        return;
      }
      if (useCharCodes) {
        state.length = charCodes.length;
        char[] result = new char[state.length];
        state.position = 0;
        while (state.position < state.length) {
          result[state.position] = (char) (alphabet[charCodes[state.length - 1 - state.position] - offset] - key);
          state.position++;
        }
        out[0] = new String(result);
        return;
      }
      // The int path runs only when both flags are false.
      state.length = codes.length;
      char[] result = new char[state.length];
      state.position = 0;
      while (state.position < state.length) {
        result[state.position] = (char) (alphabet[codes[state.length - 1 - state.position] - offset] - key);
        state.position = state.position + 1;
      }
      out[0] = new String(result);
    } catch (Throwable thrown) {
      // Any failure, including an out-of-range alphabet index, leaves through sneakyThrow
      // unchanged.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable escapes as it is. The RuntimeException
    // return type only lets callers write throw.
    throw (T) thrown;
  }
}

/*
 * Wraps the inflated receipt-content layout, a LinearLayout holding three nested layouts
 * (transaction body, header and message), and exposes each nested part as its own binding. Callers
 * either use inflate, which inflates the layout and hands its root to bind, or call bind directly
 * on a view that is already inflated. bind looks up each child by resource id in a fixed order and
 * passes it to that child binding's own bind. If a child is missing, bind builds an exception
 * message by running decodeString over an int array and appending the missing id's resource name.
 */
package io.weldaria.weldaria.testing.databinding;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.weldaria.testing.R;
import support.text.cipher.FeistelState;

public final class LayoutReceiptContentBinding implements ViewBinding {
  /**
   * Key material for decodeString: each entry is XORed with a 64-bit mask and narrowed to int
   * before use, and the array itself is never written.
   */
  private static int[] encodedKeys = {};

  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind casts the root view itself for both constructor
   * arguments.
   */
  @NonNull
  public final LinearLayout layoutReceiptContent;

  @NonNull
  public final LayoutReceiptTransactionBodyBinding receiptTransactionBody;

  @NonNull
  public final LayoutReceiptTransactionHeaderBinding receiptTransactionHeader;

  @NonNull
  public final LayoutReceiptTransactionMessageBinding receiptTransactionMessage;

  private LayoutReceiptContentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutReceiptContent,
      @NonNull LayoutReceiptTransactionBodyBinding receiptTransactionBody,
      @NonNull LayoutReceiptTransactionHeaderBinding receiptTransactionHeader,
      @NonNull LayoutReceiptTransactionMessageBinding receiptTransactionMessage) {
    // Only bind calls this constructor, and only after every child lookup has succeeded, so none
    // of these fields is null.
    this.rootView = rootView;
    this.layoutReceiptContent = layoutReceiptContent;
    this.receiptTransactionBody = receiptTransactionBody;
    this.receiptTransactionHeader = receiptTransactionHeader;
    this.receiptTransactionMessage = receiptTransactionMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReceiptContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root's layout params are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReceiptContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand afterwards, so bind
    // gets the layout's own root rather than the parent; when attachToParent is true, parent must
    // be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.layout_receipt_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReceiptContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is the content LinearLayout itself; this cast throws ClassCastException if the
      // root is some other view type.
      LinearLayout layoutReceiptContent = (LinearLayout) rootView;

      // id is assigned before each lookup so that after a break it still holds the id of the first
      // child that was not found.
      id = R.id.receipt_transaction_body;
      View receiptTransactionBody = ViewBindings.findChildViewById(rootView, id);
      if (receiptTransactionBody == null) {
        break missingId;
      }
      // The child's bind runs right away and can throw for its own missing views before the header
      // and message lookups here take place.
      LayoutReceiptTransactionBodyBinding binding_receiptTransactionBody = LayoutReceiptTransactionBodyBinding.bind(receiptTransactionBody);

      id = R.id.receipt_transaction_header;
      View receiptTransactionHeader = ViewBindings.findChildViewById(rootView, id);
      if (receiptTransactionHeader == null) {
        break missingId;
      }
      LayoutReceiptTransactionHeaderBinding binding_receiptTransactionHeader = LayoutReceiptTransactionHeaderBinding.bind(receiptTransactionHeader);

      id = R.id.receipt_transaction_message;
      View receiptTransactionMessage = ViewBindings.findChildViewById(rootView, id);
      if (receiptTransactionMessage == null) {
        break missingId;
      }
      LayoutReceiptTransactionMessageBinding binding_receiptTransactionMessage = LayoutReceiptTransactionMessageBinding.bind(receiptTransactionMessage);

      return new LayoutReceiptContentBinding((LinearLayout) rootView, layoutReceiptContent,
          binding_receiptTransactionBody, binding_receiptTransactionHeader,
          binding_receiptTransactionMessage);
    }
    // Reached only through a break; getResourceName turns the failing id into its full
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    int[] encoded = {};
    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
    // length is 32 minus the sign of the elapsed-realtime clock: 31 for a positive reading, 32 for
    // zero and 33 for a negative one.
    int length = 32 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
    Object[] result = new Object[1];
    decodeString(encoded, length, result);
    // The decoded text is interned and the resource name appended, and a missing view is reported
    // as a NullPointerException.
    throw new NullPointerException(((String) result[0]).intern().concat(missingId));
  }

  // Decodes an encrypted string literal, two ints per block, through 16 Feistel rounds.
  private static void decodeString(int[] encoded, int length, Object[] result) {
    FeistelState state = new FeistelState();
    char[] block = new char[4];
    char[] chars = new char[encoded.length * 2];
    // This first unmasked copy is used only for its length, which sizes roundKeys.
    int[] keys = encodedKeys;
    if (keys != null) {
      int count = keys.length;
      int[] unmasked = new int[count];
      for (int k = 0; k < count; k++) {
        unmasked[k] = (int) (keys[k] ^ 0x3b2c7bb6b1d5a1aeL);
      }
      keys = unmasked;
    }
    int keyCount = keys.length;
    int[] roundKeys = new int[keyCount];
    // A second unmasked copy of the same static array supplies the contents copied into roundKeys,
    // so the working schedule is private to this call.
    int[] source = encodedKeys;
    if (source != null) {
      int count = source.length;
      int[] unmasked = new int[count];
      for (int k = 0; k < count; k++) {
        unmasked[k] = (int) (source[k] ^ 0x3b2c7bb6b1d5a1aeL);
      }
      source = unmasked;
    }
    System.arraycopy(source, 0, roundKeys, 0, keyCount);
    state.index = 0;
    // Each pass consumes two ints, one 64-bit block, and writes four chars starting at index*2;
    // for example, index 2 fills chars 4 to 7.
    while (state.index < encoded.length) {
      block[0] = (char) (encoded[state.index] >> 16);
      block[1] = (char) encoded[state.index];
      block[2] = (char) (encoded[state.index + 1] >> 16);
      block[3] = (char) encoded[state.index + 1];
      state.left = (block[0] << 16) + block[1];
      state.right = (block[2] << 16) + block[3];
      // The schedule is permuted before and after every block, so each block sees a different key
      // order and blocks must be processed in sequence.
      FeistelState.permuteKeys(roundKeys);
      for (int round = 0; round < 16; round++) {
        // Each round XORs the left half with that round's key, mixes it into the right half
        // through roundFunction, then swaps the halves.
        state.left ^= roundKeys[round];
        state.right = FeistelState.roundFunction(state.left) ^ state.right;
        int swap = state.left;
        state.left = state.right;
        state.right = swap;
      }
      // This swap undoes the swap from the last round, and keys 16 and 17 are then XORed into the
      // right and left halves.
      int swap = state.left;
      state.left = state.right;
      state.right = swap;
      state.right ^= roundKeys[16];
      state.left ^= roundKeys[17];
      block[0] = (char) (state.left >>> 16);
      block[1] = (char) state.left;
      block[2] = (char) (state.right >>> 16);
      block[3] = (char) state.right;
      FeistelState.permuteKeys(roundKeys);
      chars[state.index * 2] = block[0];
      chars[state.index * 2 + 1] = block[1];
      chars[state.index * 2 + 2] = block[2];
      chars[state.index * 2 + 3] = block[3];
      state.index += 2;
    }
    // Only the first length chars of the decoded buffer go into the result string.
    result[0] = new String(chars, 0, length);
  }
}

/*
 * Binds the merchant info layout. inflate builds the view tree and passes its root to bind, which
 * finds four text views by id, uses the root itself as merchantInfo, and passes them all to the
 * private constructor. If a child is missing, bind throws a NullPointerException whose message
 * joins a prefix from decode with that child's resource name. The entry points step shared static
 * flow counters, and on an odd parity two of those steps throw: one in the single-argument inflate
 * and one in bind.
 */
package io.weldaria.weldaria.testing.databinding;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.weldaria.testing.R;

import obfuscation.cipher.state.DecodeCursor;

public final class LayoutMerchantInfoBinding implements ViewBinding {
  // Counters stepped by the string decoder.
  private static int decodeCounter;
  private static int decodeMirror = 1;

  // Counters stepped along the binding's control flow.
  private static int flowMirror;
  private static int flowCounter = 1;

  /**
   * Read by decode at index + offset. Each entry is XORed with a long constant and narrowed to
   * char.
   */
  private static char[] cipherTable = {};
  /**
   * Mixed with the same constant and multiplied by each character's index in decode, so equal
   * table entries at different positions decode differently.
   */
  private static long cipherKey = -2087617629709402443L;

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView merchantAddressAr;

  @NonNull
  public final TextView merchantAddressEn;

  /**
   * Set to the root view itself rather than a child, so it is the same object as rootView.
   */
  @NonNull
  public final LinearLayout merchantInfo;

  @NonNull
  public final TextView merchantNameAr;

  @NonNull
  public final TextView merchantNameEn;

  private LayoutMerchantInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView merchantAddressAr, @NonNull TextView merchantAddressEn,
      @NonNull LinearLayout merchantInfo, @NonNull TextView merchantNameAr,
      @NonNull TextView merchantNameEn) {
    this.rootView = rootView;
    this.merchantAddressAr = merchantAddressAr;
    this.merchantAddressEn = merchantAddressEn;
    this.merchantInfo = merchantInfo;
    this.merchantNameAr = merchantNameAr;
    this.merchantNameEn = merchantNameEn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The counter updates do not change the result. Starting from flowMirror 0, they end with
    // flowMirror 94 and flowCounter 15 (94 + 49 = 143, 143 % 128 = 15).
    int step = flowMirror + 73;
    flowCounter = step % 128;
    int counter = flowCounter;
    flowMirror = (counter + 87) % 128;
    LinearLayout root = rootView;
    flowMirror = (counter + 21) % 128;
    step = flowMirror + 49;
    flowCounter = step % 128;
    return root;
  }

  @NonNull
  public static LayoutMerchantInfoBinding inflate(@NonNull LayoutInflater inflater) {
    int step = flowMirror + 123;
    flowCounter = step % 128;
    LayoutMerchantInfoBinding binding = inflate(inflater, null, false);
    // If flowCounter + 81 is odd here, the method throws NullPointerException after inflation and
    // the binding is discarded.
    step = flowCounter + 81;
    flowMirror = step % 128;
    if (step % 2 != 0) {
      ((Object) null).hashCode();
      throw null;
    }
    return binding;
  }

  @NonNull
  public static LayoutMerchantInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    int step = flowCounter + 15;
    flowMirror = step % 128;
    // Attachment is done by hand below, so the view passed to bind is the layout root. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_merchant_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
      step = flowMirror + 75;
      flowCounter = step % 128;
    }
    return bind(root);
  }

  // Decodes an obfuscated string of the given length into out[0].
  private static void decode(int length, char key, int offset, Object[] out) {
    DecodeCursor cursor = new DecodeCursor();
    long[] values = new long[length];
    cursor.index = 0;
    int step = decodeCounter + 87;
    decodeMirror = step % 128;
    while (cursor.index < length) {
      step = decodeCounter + 55;
      decodeMirror = step % 128;
      // Each value is the unmasked table entry XORed with index times the key-derived long and
      // then with key. For example, index 0 contributes nothing from the multiplied term, so only
      // the entry and key remain.
      values[cursor.index] = (char) (int) (cipherTable[cursor.index + offset] ^ 0xce530cc3789521ebL)
          ^ cursor.index * (0xce530cc3789521ebL ^ cipherKey) ^ key;
      cursor.index++;
    }
    // The second pass narrows each long to char, dropping every bit above the low 16.
    char[] chars = new char[length];
    cursor.index = 0;
    while (cursor.index < length) {
      chars[cursor.index] = (char) (int) values[cursor.index];
      cursor.index++;
    }
    out[0] = new String(chars);
  }

  @NonNull
  public static LayoutMerchantInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the child that was not found.
    missingId: {
      id = R.id.merchant_address_ar;
      TextView merchantAddressAr = ViewBindings.findChildViewById(rootView, id);
      if (merchantAddressAr == null) {
        break missingId;
      }

      id = R.id.merchant_address_en;
      TextView merchantAddressEn = ViewBindings.findChildViewById(rootView, id);
      if (merchantAddressEn == null) {
        break missingId;
      }

      // The root is cast directly, so merchantInfo is never looked up and can never trigger the
      // missing-view error.
      LinearLayout merchantInfo = (LinearLayout) rootView;

      id = R.id.merchant_name_ar;
      TextView merchantNameAr = ViewBindings.findChildViewById(rootView, id);
      if (merchantNameAr == null) {
        break missingId;
      }

      // merchant_name_en is looked up before the parity test. An odd flowCounter + 49 then ends
      // the call with an ArithmeticException from the division by zero.
      int step = flowCounter + 49;
      flowMirror = step % 128;

      id = R.id.merchant_name_en;
      TextView merchantNameEn = ViewBindings.findChildViewById(rootView, id);
      if (step % 2 != 0) {
        int trap = 76 / 0;
      }
      if (merchantNameEn == null) {
        break missingId;
      }

      LayoutMerchantInfoBinding binding = new LayoutMerchantInfoBinding((LinearLayout) rootView,
          merchantAddressAr, merchantAddressEn, merchantInfo, merchantNameAr, merchantNameEn);
      step = flowCounter + 109;
      flowMirror = step % 128;
      return binding;
    }
    // Reached only through a break, with id still holding the missing child's id.
    String missingId = rootView.getResources().getResourceName(id);
    // A touch slop below 256 shifts to 0, giving a length of 31.
    int length = 31 - (ViewConfiguration.getTouchSlop() >> 8);
    float scrollFriction = ViewConfiguration.getScrollFriction();
    // key is 61146 plus the sign of the scroll friction: 61147 when positive, 61146 when zero,
    // 61145 when negative.
    char key = (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 61146);
    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
    // offset is 1 minus the sign of the clock reading, so it is 0 whenever elapsedRealtimeNanos is
    // positive.
    int offset = 1 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
    Object[] decoded = new Object[1];
    decode(length, key, offset, decoded);
    throw new NullPointerException(((String) decoded[0]).intern().concat(missingId));
  }
}

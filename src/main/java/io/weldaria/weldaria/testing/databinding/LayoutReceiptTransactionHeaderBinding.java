/*
 * Binds a receipt header layout whose root LinearLayout holds nine TextViews, finding each child
 * by id and exposing typed references. The three-argument inflate always inflates without
 * attaching, adds the view to the parent itself when asked, and then passes it to bind; the
 * one-argument overload delegates with no parent. bind looks the children up one at a time. On the
 * first one missing, it leaves a labeled block, builds a message prefix with decode, and throws a
 * NullPointerException ending in that view's resource name. The static counters are shared by all
 * methods, and most calls rewrite them.
 */
package io.weldaria.weldaria.testing.databinding;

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

import cipher.state.holder.BlockState;
import io.weldaria.weldaria.testing.R;

public final class LayoutReceiptTransactionHeaderBinding implements ViewBinding  {
  /**
   * Changed only inside decode, and each update is reduced modulo 128.
   */
  private static int decodeCounter;

  private static int decodeCounterNext = 1;

  /**
   * key0 through key3 are stored masked; decode XORs each with the same long constant and keeps
   * the low 16 bits as a round key.
   */
  private static char key1 = '\u0124';

  /**
   * Updated together with counter as (other + constant) % 128, so both stay within 0..127.
   */
  private static int counterNext = 1;

  private static char key2 = '\uc2c3';

  private static int counter;

  private static char key0 = '\u0483';

  private static char key3 = '\ud5a8';

  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final TextView bankId;

  @NonNull
  public final TextView merchantCategoryCode;

  @NonNull
  public final TextView merchantId;

  @NonNull
  public final TextView posSoftwareVersionNumber;

  /**
   * The same object as rootLayout, because bind passes the root view for both.
   */
  @NonNull
  public final LinearLayout receiptTransactionHeader;

  @NonNull
  public final TextView retrievalReferenceNumber;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView systemTraceAuditNumber;

  @NonNull
  public final TextView terminalId;

  @Override
  @NonNull
  public final View getRoot() {
    int i = 2 % 2;
    int i2 = counterNext + 21;
    counter = i2 % 128;
    int i3 = i2 % 2;
    // The result comes from getRootLayout rather than from the field directly.
    LinearLayout linearLayout = getRootLayout();
    int i4 = counterNext + 109;
    counter = i4 % 128;
    int i5 = i4 % 2;
    return linearLayout;
  }

  private LayoutReceiptTransactionHeaderBinding(@NonNull LinearLayout rootLayout,
      @NonNull TextView bankId, @NonNull TextView merchantCategoryCode,
      @NonNull TextView merchantId, @NonNull TextView posSoftwareVersionNumber,
      @NonNull LinearLayout receiptTransactionHeader,
      @NonNull TextView retrievalReferenceNumber, @NonNull TextView startDate,
      @NonNull TextView startTime, @NonNull TextView systemTraceAuditNumber,
      @NonNull TextView terminalId) {
    this.rootLayout = rootLayout;
    this.bankId = bankId;
    this.merchantCategoryCode = merchantCategoryCode;
    this.merchantId = merchantId;
    this.posSoftwareVersionNumber = posSoftwareVersionNumber;
    this.receiptTransactionHeader = receiptTransactionHeader;
    this.retrievalReferenceNumber = retrievalReferenceNumber;
    this.startDate = startDate;
    this.startTime = startTime;
    this.systemTraceAuditNumber = systemTraceAuditNumber;
    this.terminalId = terminalId;
  }

  @NonNull
  public final LinearLayout getRootLayout() {
    int i = 2 % 2;
    int current = counter;
    int i2 = current + 103;
    counterNext = i2 % 128;
    int i3 = i2 % 2;
    LinearLayout linearLayout = this.rootLayout;
    int i4 = current + 17;
    counterNext = i4 % 128;
    int i5 = i4 % 2;
    return linearLayout;
  }

  @NonNull
  public static LayoutReceiptTransactionHeaderBinding inflate(
      @NonNull LayoutInflater layoutInflater) {
    int i = 2 % 2;
    int i2 = counterNext + 5;
    counter = i2 % 128;
    // Delegates to the three-argument overload with a null parent.
    LayoutReceiptTransactionHeaderBinding binding = i2 % 2 != 0 ? inflate(layoutInflater, null, true)
        : inflate(layoutInflater, null, false);
    int i3 = counter + 27;
    counterNext = i3 % 128;
    if (i3 % 2 == 0) {
      int i4 = 45 / 0;
    }
    return binding;
  }

  // TEA-style block decryption of the given string, result goes to out[0]
  private static void decode(String encoded, int length, Object[] out) {
    int i = 2 % 2;
    int i2 = decodeCounterNext + 79;
    decodeCounter = i2 % 128;
    Object source;
    if (i2 % 2 != 0) {
      int i3 = 17 / 0;
      if (encoded == null) {
        source = encoded;
      } else {
        source = encoded.toCharArray();
      }
    } else if (encoded == null) {
      source = encoded;
    } else {
      source = encoded.toCharArray();
    }
    char[] chars = (char[]) source;
    BlockState state = new BlockState();
    // result matches the input length; the loop reads chars in pairs, so the input must have an
    // even number of chars.
    char[] result = new char[chars.length];
    state.position = 0;
    char[] block = new char[2];
    while (state.position < chars.length) {
      block[0] = chars[state.position];
      block[1] = chars[state.position + 1];
      // 58224 equals 16 × 40503 reduced modulo 65536 (648048 − 9 × 65536), and only the low 16
      // bits survive the char casts. So across the 16 rounds, the sum steps down through 16, 15, …
      // 1 multiples of 40503 in its low bits, ending at 0.
      int sum = 58224;
      int round = 0;
      while (round < 16) {
        char right = block[1];
        char left = block[0];
        // The second half is updated first, from the unchanged first half. Because + binds tighter
        // than ^, the term is (left + sum) ^ ((left << 4) + key2) ^ ((left >>> 5) + key3). It is
        // subtracted and then cast to char, so it wraps within 16 bits.
        char newRight = (char) (right - (left + sum ^ (left << 4) + (char) (int) (key2 ^ 0xeaa292c361ae861fL)
            ^ (left >>> 5) + (char) (int) (key3 ^ 0xeaa292c361ae861fL)));
        block[1] = newRight;
        // The first half is then updated from the new second half using key0 and key1, so within
        // each round the halves must be handled in this order.
        int mixed = newRight + sum ^ (newRight << 4) + (char) (int) (key0 ^ 0xeaa292c361ae861fL);
        block[0] = (char) (left
            - ((newRight >>> 5) + (char) (int) (key1 ^ 0xeaa292c361ae861fL) ^ mixed));
        sum -= 40503;
        round++;
        int i3 = decodeCounterNext + 39;
        decodeCounter = i3 % 128;
        int i4 = i3 % 2;
      }
      // Each decoded pair is written back to the same positions it was read from.
      result[state.position] = block[0];
      result[state.position + 1] = block[1];
      state.position += 2;
    }
    // Only the first length chars form the output, and any chars beyond it are dropped; length
    // must not exceed chars.length.
    out[0] = new String(result, 0, length);
  }

  @NonNull
  public static LayoutReceiptTransactionHeaderBinding inflate(
      @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
    int i = 2 % 2;
    int i2 = counterNext + 73;
    counter = i2 % 128;
    int i3 = i2 % 2;
    // The layout is inflated with attachToRoot false whatever z is; when attaching is requested,
    // addView does it below, so viewGroup must be non-null when z is true.
    View view = layoutInflater.inflate(R.layout.layout_receipt_transaction_header, viewGroup, false);
    if (z) {
      int i4 = counterNext + 105;
      counter = i4 % 128;
      if (i4 % 2 != 0) {
        viewGroup.addView(view);
        int i5 = 29 / 0;
      } else {
        viewGroup.addView(view);
      }
    }
    LayoutReceiptTransactionHeaderBinding binding = bind(view);
    int i4 = counterNext + 25;
    counter = i4 % 128;
    int i5 = i4 % 2;
    return binding;
  }

  @NonNull
  public static LayoutReceiptTransactionHeaderBinding bind(@NonNull View view) {
    int i = 2 % 2;
    // identifier always holds the id being looked up, so after a break it names the missing view
    // for the exception message.
    int identifier = R.id.bank_id;
    TextView textView = (TextView) ViewBindings.findChildViewById(view, identifier);
    // Any failed lookup breaks out of this labeled block to the error path after it; only the
    // fully successful path returns from inside.
    missingView: {
      if (textView != null) {
        int i2 = counterNext + 23;
        counter = i2 % 128;
        int i3 = i2 % 2;
        identifier = R.id.merchant_category_code;
        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, identifier);
        if (textView2 != null) {
          int i4 = counter + 83;
          counterNext = i4 % 128;
          TextView textView3;
          if (i4 % 2 == 0) {
            identifier = R.id.merchant_id;
            textView3 = (TextView) ViewBindings.findChildViewById(view, identifier);
            int i5 = 62 / 0;
            if (textView3 == null) {
              break missingView;
            }
          } else {
            identifier = R.id.merchant_id;
            textView3 = (TextView) ViewBindings.findChildViewById(view, identifier);
            if (textView3 == null) {
              break missingView;
            }
          }
          int i5 = counterNext + 99;
          counter = i5 % 128;
          if (i5 % 2 != 0) {
            TextView textView4 = (TextView) ViewBindings.findChildViewById(view,
                R.id.pos_software_version_number);
            throw null;
          }
          identifier = R.id.pos_software_version_number;
          TextView textView4 = (TextView) ViewBindings.findChildViewById(view, identifier);
          if (textView4 != null) {
            // The root view must be a LinearLayout, and it serves as both rootLayout and
            // receiptTransactionHeader.
            LinearLayout linearLayout = (LinearLayout) view;
            identifier = R.id.retrieval_reference_number;
            TextView textView5 = (TextView) ViewBindings.findChildViewById(view, identifier);
            if (textView5 != null) {
              int i6 = counterNext + 89;
              counter = i6 % 128;
              if (i6 % 2 != 0) {
                TextView textView6 = (TextView) ViewBindings.findChildViewById(view, R.id.start_date);
                throw null;
              }
              identifier = R.id.start_date;
              TextView textView6 = (TextView) ViewBindings.findChildViewById(view, identifier);
              if (textView6 != null) {
                identifier = R.id.start_time;
                TextView textView7 = (TextView) ViewBindings.findChildViewById(view, identifier);
                if (textView7 != null) {
                  identifier = R.id.system_trace_audit_number;
                  TextView textView8 = (TextView) ViewBindings.findChildViewById(view, identifier);
                  if (textView8 != null) {
                    int i7 = counterNext + 77;
                    counter = i7 % 128;
                    if (i7 % 2 != 0) {
                      TextView textView9 = (TextView) ViewBindings.findChildViewById(view,
                          R.id.terminal_id);
                      ((Object) null).hashCode();
                      throw null;
                    }
                    identifier = R.id.terminal_id;
                    TextView textView9 = (TextView) ViewBindings.findChildViewById(view, identifier);
                    if (textView9 != null) {
                      // The argument order matches the constructor: the root first, then the
                      // children in alphabetical order by field name, with the root passed again
                      // in the receiptTransactionHeader slot.
                      LayoutReceiptTransactionHeaderBinding binding = new LayoutReceiptTransactionHeaderBinding(linearLayout,
                          textView, textView2, textView3, textView4, linearLayout, textView5, textView6, textView7,
                          textView8, textView9);
                      int i8 = counterNext + 13;
                      counter = i8 % 128;
                      int i9 = i8 % 2;
                      return binding;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Fails with the resource name of the first view that was not found
    String resourceName = view.getResources().getResourceName(identifier);
    int length = (ViewConfiguration.getTapTimeout() >> 16) + 31;
    Object[] objArr = new Object[1];
    decode("",
        length, objArr);
    // The decoded prefix is interned and then joined with the full resource name of the missing
    // view.
    String concat = ((String) objArr[0]).intern().concat(resourceName);
    throw new NullPointerException(concat);
  }
}

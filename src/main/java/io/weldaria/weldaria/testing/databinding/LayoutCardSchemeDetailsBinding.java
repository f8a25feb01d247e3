/*
 * Binds the views of the card scheme details layout to typed fields. inflate builds the view tree
 * and hands its root to bind, which looks up each child by id and passes the results to the
 * private constructor. bind stops at the first id it cannot find and throws a NullPointerException
 * whose message is a decoded prefix followed by that id's resource name. Every entry point also
 * steps the shared static flow counters. In bind, two of those steps can throw before any binding
 * is built, depending on their parity.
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

import io.weldaria.weldaria.testing.R;

import obfuscation.cipher.state.DecodeState;

/**
 * Holds one final reference per bound view, each set once in the constructor. The static fields
 * are shared by every instance and every call.
 */
public final class LayoutCardSchemeDetailsBinding implements ViewBinding {
  // Counters stepped by the string decoder.
  private static int decodeCounter;
  private static int decodeMirror = 1;

  // Counters stepped along the binding's control flow.
  private static int flowCounter = 1;
  private static int flowMirror;

  /**
   * Table indexed by decode. Each entry is XORed with a long constant and narrowed to char before
   * use, so the stored values are never read directly.
   */
  private static char[] cipherTable = {};
  /**
   * Combined with the same long constant in decode to form the int that is subtracted from every
   * looked-up table entry.
   */
  private static int cipherKey = 894225351;
  /**
   * Together with decodeFromBytes, picks the source decode reads: bytes when decodeFromBytes is
   * set, otherwise the codes array when this flag is clear, otherwise the char array.
   */
  private static boolean decodeFromChars = true;
  private static boolean decodeFromBytes = true;

  /**
   * Returned by getRoot. bind casts the view it receives to LinearLayout, so the layout root must
   * be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amountHeader;

  @NonNull
  public final LinearLayout availableDataLayout;

  @NonNull
  public final TextView creditHost;

  @NonNull
  public final TextView creditPos;

  @NonNull
  public final TextView debitHost;

  @NonNull
  public final TextView debitPos;

  @NonNull
  public final LinearLayout noDataLayout;

  @NonNull
  public final TextView schemeTextAr;

  @NonNull
  public final TextView schemeTextEn;

  @NonNull
  public final TextView totalHost;

  @NonNull
  public final TextView totalPos;

  @NonNull
  public final TextView transactionsCountAr;

  @NonNull
  public final TextView transactionsCountEn;

  /**
   * Private, so instances come only from bind, after every child has been found non-null.
   */
  private LayoutCardSchemeDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView amountHeader, @NonNull LinearLayout availableDataLayout,
      @NonNull TextView creditHost, @NonNull TextView creditPos, @NonNull TextView debitHost,
      @NonNull TextView debitPos, @NonNull LinearLayout noDataLayout,
      @NonNull TextView schemeTextAr, @NonNull TextView schemeTextEn, @NonNull TextView totalHost,
      @NonNull TextView totalPos, @NonNull TextView transactionsCountAr,
      @NonNull TextView transactionsCountEn) {
    this.rootView = rootView;
    this.amountHeader = amountHeader;
    this.availableDataLayout = availableDataLayout;
    this.creditHost = creditHost;
    this.creditPos = creditPos;
    this.debitHost = debitHost;
    this.debitPos = debitPos;
    this.noDataLayout = noDataLayout;
    this.schemeTextAr = schemeTextAr;
    this.schemeTextEn = schemeTextEn;
    this.totalHost = totalHost;
    this.totalPos = totalPos;
    this.transactionsCountAr = transactionsCountAr;
    this.transactionsCountEn = transactionsCountEn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The counter arithmetic does not affect the result. Starting from flowCounter 1, it leaves
    // flowMirror at 84 and flowCounter at 51 (84 + 95 = 179, 179 % 128 = 51), and rootView is
    // returned unchanged.
    int step = flowCounter + 83;
    flowMirror = step % 128;
    int mirror = flowMirror;
    flowCounter = (mirror + 5) % 128;
    LinearLayout root = rootView;
    flowCounter = (mirror + 55) % 128;
    step = flowMirror + 95;
    flowCounter = step % 128;
    return root;
  }

  @NonNull
  public static LayoutCardSchemeDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    int step = flowMirror + 83;
    flowCounter = step % 128;
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCardSchemeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    int step = flowCounter + 11;
    flowMirror = step % 128;
    // The inflater is never asked to attach, so it returns the layout's own root rather than the
    // parent, which is what bind needs. Attachment is done by hand below, and a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_card_scheme_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    LayoutCardSchemeDetailsBinding binding = bind(root);
    step = flowCounter + 121;
    flowMirror = step % 128;
    return binding;
  }

  @NonNull
  public static LayoutCardSchemeDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching. A break out of this labeled block therefore
    // leaves id naming the first child that was not found.
    missingId: {
      id = R.id.amount_header;
      TextView amountHeader = ViewBindings.findChildViewById(rootView, id);
      if (amountHeader == null) {
        break missingId;
      }

      // If flowCounter + 73 is odd, the method throws a NullPointerException here, before the
      // remaining children are bound. With flowCounter at 1 the step is 74, which is even, so
      // binding continues.
      int step = flowCounter + 73;
      flowMirror = step % 128;
      if (step % 2 != 0) {
        LinearLayout trappedLayout = ViewBindings.findChildViewById(rootView, R.id.available_data_layout);
        ((Object) null).hashCode();
        throw null;
      }

      id = R.id.available_data_layout;
      LinearLayout availableDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (availableDataLayout == null) {
        break missingId;
      }

      id = R.id.credit_host;
      TextView creditHost = ViewBindings.findChildViewById(rootView, id);
      if (creditHost == null) {
        break missingId;
      }

      id = R.id.credit_pos;
      TextView creditPos = ViewBindings.findChildViewById(rootView, id);
      if (creditPos == null) {
        break missingId;
      }

      id = R.id.debit_host;
      TextView debitHost = ViewBindings.findChildViewById(rootView, id);
      if (debitHost == null) {
        break missingId;
      }

      // Only updates the shared counters; none of the lookups read them.
      step = flowMirror + 91;
      flowCounter = step % 128;

      id = R.id.debit_pos;
      TextView debitPos = ViewBindings.findChildViewById(rootView, id);
      if (debitPos == null) {
        break missingId;
      }

      id = R.id.no_data_layout;
      LinearLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      // flowMirror still holds (flowCounter + 73) % 128. Reducing modulo 128 keeps the parity of
      // the step tested above, so when that check passed, flowMirror is even, this sum is odd, and
      // the throw is not taken.
      step = flowMirror + 105;
      flowCounter = step % 128;
      if (step % 2 == 0) {
        TextView trappedText = ViewBindings.findChildViewById(rootView, R.id.scheme_text_ar);
        throw null;
      }

      id = R.id.scheme_text_ar;
      TextView schemeTextAr = ViewBindings.findChildViewById(rootView, id);
      if (schemeTextAr == null) {
        break missingId;
      }

      id = R.id.scheme_text_en;
      TextView schemeTextEn = ViewBindings.findChildViewById(rootView, id);
      if (schemeTextEn == null) {
        break missingId;
      }

      id = R.id.total_host;
      TextView totalHost = ViewBindings.findChildViewById(rootView, id);
      if (totalHost == null) {
        break missingId;
      }

      id = R.id.total_pos;
      TextView totalPos = ViewBindings.findChildViewById(rootView, id);
      if (totalPos == null) {
        break missingId;
      }

      id = R.id.transactions_count_ar;
      TextView transactionsCountAr = ViewBindings.findChildViewById(rootView, id);
      if (transactionsCountAr == null) {
        break missingId;
      }

      id = R.id.transactions_count_en;
      TextView transactionsCountEn = ViewBindings.findChildViewById(rootView, id);
      if (transactionsCountEn == null) {
        break missingId;
      }

      // Casts the root without a check, so a root of any other type fails here with
      // ClassCastException.
      return new LayoutCardSchemeDetailsBinding((LinearLayout) rootView, amountHeader,
          availableDataLayout, creditHost, creditPos, debitHost, debitPos, noDataLayout,
          schemeTextAr, schemeTextEn, totalHost, totalPos, transactionsCountAr,
          transactionsCountEn);
    }
    // Reached only through a break. id still names the missing child, and its full resource name
    // becomes the suffix of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // For any scroll bar size below 256 the shift yields 0, so offset is 127. decode adds it to
    // each source byte to index the table.
    int offset = 127 - (ViewConfiguration.getScrollBarSize() >> 8);
    Object[] decoded = new Object[1];
    decode("",
        null, null, offset, decoded);
    // intern yields the canonical instance of the decoded prefix, and concat appends the resource
    // name to form the message.
    throw new NullPointerException(((String) decoded[0]).intern().concat(missingId));
  }

  // Decodes an obfuscated string from one of the given sources into out[0].
  private static void decode(String text, int[] codes, String chars, int offset, Object[] out) {
    // Any failure, including the checked exception getBytes declares for an unsupported charset,
    // is rethrown unchanged through sneakyThrow, so decode needs no throws clause.
    try {
      char[] charSource = chars != null ? chars.toCharArray() : null;
      byte[] byteSource = null;
      if (text != null) {
        // ISO-8859-1 maps each char below 256 to one byte, so the array matches text in length.
        // Java bytes are signed, so values above 127 become negative before offset is added.
        byteSource = text.getBytes("ISO-8859-1");
        int step = decodeCounter + 119;
        decodeMirror = step % 128;
      }
      DecodeState state = new DecodeState();
      char[] table = cipherTable;
      if (table != null) {
        int step = decodeMirror + 113;
        decodeCounter = step % 128;
        int length = table.length;
        char[] unmasked = new char[length];
        // Casting the XOR to char keeps only its low 16 bits, so each entry is unmasked with the
        // constant's low half.
        for (int i = 0; i < length; i++) {
          unmasked[i] = (char) (int) (table[i] ^ 0x8fd78b61354ccb72L);
        }
        table = unmasked;
      }
      // The int cast keeps the low 32 bits of the XOR, and that value is subtracted from every
      // looked-up table entry below.
      int mask = (int) (0x8fd78b61354ccb72L ^ cipherKey);
      if (decodeFromBytes) {
        int step = decodeCounter + 87;
        decodeMirror = step % 128;
        state.length = byteSource.length;
        char[] result = new char[state.length];
        state.index = 0;
        // Reads the source back to front: result[0] comes from the last byte and result[length -
        // 1] from the first.
        while (state.index < state.length) {
          result[state.index] = (char) (table[byteSource[state.length - 1 - state.index] + offset] - mask);
          state.index++;
        }
        out[0] = new String(result);
        return;
      }
      // With decodeFromBytes clear, a clear decodeFromChars selects the codes array. On this path
      // offset is subtracted from each code rather than added.
      if (!decodeFromChars) {
        state.length = codes.length;
        char[] result = new char[state.length];
        state.index = 0;
        while (state.index < state.length) {
          result[state.index] = (char) (table[codes[state.length - 1 - state.index] - offset] - mask);
          state.index++;
          int step = decodeMirror + 31;
          decodeCounter = step % 128;
        }
        out[0] = new String(result);
        return;
      }
      // Last path: reads the char source, again in reverse, subtracting offset from each char.
      int step = decodeCounter + 115;
      decodeMirror = step % 128;
      state.length = charSource.length;
      char[] result = new char[state.length];
      state.index = 0;
      while (state.index < state.length) {
        result[state.index] = (char) (table[charSource[state.length - 1 - state.index] - offset] - mask);
        state.index++;
      }
      out[0] = new String(result);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

/*
 * Binds a receipt layout whose root LinearLayout holds three TextViews, finding each child by id
 * and keeping typed references to them. Both inflate overloads inflate the layout and pass the
 * resulting view to bind. bind looks up data1, then data2, then data3, and builds the binding only
 * when all three are found. When a lookup fails, bind calls decode with fixed arguments to build a
 * message prefix and throws a NullPointerException that names the missing resource. The static
 * counter fields are shared by all methods, and most calls rewrite them.
 */
package io.weldaria.weldaria.testing.databinding;

import android.util.TypedValue;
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

import cipher.state.holder.DigraphState;
import io.weldaria.weldaria.testing.R;

public final class LayoutReceiptTransactionContactlessBinding implements ViewBinding {
  /**
   * Changed only inside decode, and each update is reduced modulo 128.
   */
  private static int decodeCounter;

  private static int decodeCounterNext = 1;

  /**
   * Updated together with counterNext as (other + constant) % 128 in the binding methods, so both
   * stay within 0..127.
   */
  private static int counter;

  private static int counterNext = 1;

  /**
   * Character grid that decode reads; decode unmasks each entry with XOR before using it.
   */
  private static char[] table = {};

  /**
   * Grid width for decode, also stored masked; decode XORs it with the same constant it uses for
   * the grid entries.
   */
  private static char tableWidth = '\u1718';

  @NonNull
  private final LinearLayout rootLayout;

  /**
   * bind sets this to the same root view as rootLayout, so both fields refer to one LinearLayout.
   */
  @NonNull
  public final LinearLayout contactlessLayout;

  @NonNull
  public final TextView data1;

  @NonNull
  public final TextView data2;

  @NonNull
  public final TextView data3;

  private LayoutReceiptTransactionContactlessBinding(@NonNull LinearLayout rootLayout,
      @NonNull LinearLayout contactlessLayout, @NonNull TextView data1, @NonNull TextView data2,
      @NonNull TextView data3) {
    this.rootLayout = rootLayout;
    this.contactlessLayout = contactlessLayout;
    this.data1 = data1;
    this.data2 = data2;
    this.data3 = data3;
  }

  @Override
  @NonNull
  public final View getRoot() {
    int i = 2 % 2;
    int i2 = counter + 85;
    counterNext = i2 % 128;
    int i3 = i2 % 2;
    // getRoot gets the root through getRootLayout rather than reading the field directly.
    LinearLayout linearLayout = getRootLayout();
    if (i3 == 0) {
      int i4 = 99 / 0;
    }
    return linearLayout;
  }

  @NonNull
  public final LinearLayout getRootLayout() {
    int i = 2 % 2;
    int next = LayoutReceiptTransactionContactlessBinding.counterNext;
    int i2 = next + 99;
    counter = i2 % 128;
    if (i2 % 2 != 0) {
      throw null;
    }
    LinearLayout linearLayout = this.rootLayout;
    next += 67;
    counter = next % 128;
    if (next % 2 != 0) {
      ((Object) null).hashCode();
      throw null;
    }
    return linearLayout;
  }

  @NonNull
  public static LayoutReceiptTransactionContactlessBinding inflate(
      @NonNull LayoutInflater layoutInflater) {
    int i = 2 % 2;
    int i2 = counter + 57;
    counterNext = i2 % 128;
    // Delegates to the three-argument overload with a null parent.
    LayoutReceiptTransactionContactlessBinding binding = inflate(layoutInflater, null, i2 % 2 == 0);
    int i3 = counter + 31;
    counterNext = i3 % 128;
    if (i3 % 2 == 0) {
      ((Object) null).hashCode();
      throw null;
    }
    return binding;
  }

  @NonNull
  public static LayoutReceiptTransactionContactlessBinding inflate(
      @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
    int i = 2 % 2;
    int i2 = counterNext + 17;
    counter = i2 % 128;
    View view;
    if (i2 % 2 != 0) {
      // Both branches inflate the same layout into viewGroup; when z is false, the inflated view
      // goes straight to bind.
      view = layoutInflater.inflate(R.layout.layout_receipt_transaction_contactless, viewGroup, true);
      if (!z) {
        return bind(view);
      }
    } else {
      view = layoutInflater.inflate(R.layout.layout_receipt_transaction_contactless, viewGroup, false);
      if (!z) {
        return bind(view);
      }
    }
    int i3 = counterNext + 113;
    counter = i3 % 128;
    if (i3 % 2 != 0) {
      viewGroup.addView(view);
      ((Object) null).hashCode();
      throw null;
    }
    // Reached only when z is true; the view is added to viewGroup before binding, so viewGroup
    // must be non-null here.
    viewGroup.addView(view);
    return bind(view);
  }

  @NonNull
  public static LayoutReceiptTransactionContactlessBinding bind(@NonNull View view) {
    int i = 2 % 2;
    int i2 = counter + 7;
    counterNext = i2 % 128;
    if (i2 % 2 == 0) {
      LinearLayout linearLayout = (LinearLayout) view;
      TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.data1);
      ((Object) null).hashCode();
      throw null;
    }
    // The root view itself must be a LinearLayout; it serves as both the binding's root and
    // contactlessLayout.
    LinearLayout linearLayout = (LinearLayout) view;
    // identifier always holds the id of the lookup in progress, so after a failed lookup it names
    // the missing view for the error message.
    int identifier = R.id.data1;
    TextView textView = (TextView) ViewBindings.findChildViewById(view, identifier);
    if (textView != null) {
      identifier = R.id.data2;
      TextView textView2 = (TextView) ViewBindings.findChildViewById(view, identifier);
      if (textView2 != null) {
        int i3 = counter + 105;
        counterNext = i3 % 128;
        int i4 = i3 % 2;
        identifier = R.id.data3;
        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, identifier);
        if (textView3 != null) {
          LinearLayout linearLayout2 = (LinearLayout) view;
          // The constructor receives the root twice: linearLayout2 and linearLayout are the same
          // cast of view.
          return new LayoutReceiptTransactionContactlessBinding(
              linearLayout2,
              linearLayout,
              textView,
              textView2,
              textView3);
        }
      }
    }
    // Fails with the resource name of the first view that was not found
    String resourceName = view.getResources().getResourceName(identifier);
    float complexToFloat = TypedValue.complexToFloat(0);
    // shift is 89 minus the sign (1, 0 or -1) of the float, so a value of 0.0F gives 89.
    byte shift = (byte) (89 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
    int length = (ViewConfiguration.getWindowTouchSlop() >> 8) + 31;
    Object[] objArr = new Object[1];
    decode(shift, length, "",
        objArr);
    // The decoded prefix is interned and then joined with the full resource name of the missing
    // view.
    String concat = ((String) objArr[0]).intern().concat(resourceName);
    throw new NullPointerException(concat);
  }

  // Decodes a string by character pairs over the character table, result goes to out[0]
  private static void decode(byte shift, int length, String encoded, Object[] out) {
    int i = 2 % 2;
    // A null encoded stays null instead of becoming an empty array.
    char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
    DigraphState state = new DigraphState();
    char[] grid = table;
    if (grid != null) {
      int gridLength = grid.length;
      char[] unmasked = new char[gridLength];
      for (int j = 0; j < gridLength; j++) {
        // The cast to char keeps only the low 16 bits of the XOR, so only the low 16 bits of the
        // long constant affect each entry.
        unmasked[j] = (char) (int) (grid[j] ^ 0x36935dcd86b0171dL);
      }
      grid = unmasked;
    }
    char width = (char) (int) (0x36935dcd86b0171dL ^ tableWidth);
    // result has exactly length chars, and chars must hold at least that many.
    char[] result = new char[length];
    int pairedLength;
    // With an odd length, the last char has no partner, so it is decoded alone by subtracting
    // shift, and the pair loop covers only the first length − 1 chars; for example, length 31
    // pairs positions 0..29 and handles position 30 alone.
    if (length % 2 != 0) {
      int i2 = decodeCounterNext + 123;
      decodeCounter = i2 % 128;
      int i3 = i2 % 2;
      pairedLength = length - 1;
      result[pairedLength] = (char) (chars[pairedLength] - shift);
    } else {
      pairedLength = length;
    }
    if (pairedLength > 1) {
      int i2 = decodeCounter + 99;
      decodeCounterNext = i2 % 128;
      int i3 = i2 % 2;
      state.position = 0;
      while (state.position < pairedLength) {
        int i4 = decodeCounter + 35;
        decodeCounterNext = i4 % 128;
        int i5 = i4 % 2;
        state.first = chars[state.position];
        state.second = chars[state.position + 1];
        // For an identical pair, each char is only shifted down, with no grid lookup.
        if (state.first == state.second) {
          result[state.position] = (char) (state.first - shift);
          result[state.position + 1] = (char) (state.second - shift);
          int i6 = decodeCounter + 103;
          decodeCounterNext = i6 % 128;
          int i7 = i6 % 2;
        } else {
          // Each char is split by width into a row (the quotient) and a column (the remainder);
          // for example, width 5 and char 13 give row 2, column 3.
          state.firstRow = state.first / width;
          state.firstColumn = state.first % width;
          state.secondRow = state.second / width;
          state.secondColumn = state.second % width;
          if (state.firstColumn == state.secondColumn) {
            // Same column: step both rows back
            state.firstRow = (state.firstRow + width - 1) % width;
            state.secondRow = (state.secondRow + width - 1) % width;
            int firstIndex = state.firstRow * width + state.firstColumn;
            int secondIndex = state.secondRow * width + state.secondColumn;
            result[state.position] = grid[firstIndex];
            result[state.position + 1] = grid[secondIndex];
          } else if (state.firstRow == state.secondRow) {
            // Same row: step both columns back
            int i6 = decodeCounter + 119;
            decodeCounterNext = i6 % 128;
            int i7 = i6 % 2;
            state.firstColumn = (state.firstColumn + width - 1) % width;
            state.secondColumn = (state.secondColumn + width - 1)
                % width;
            int firstIndex = state.firstRow * width + state.firstColumn;
            int secondIndex = state.secondRow * width + state.secondColumn;
            result[state.position] = grid[firstIndex];
            result[state.position + 1] = grid[secondIndex];
          } else {
            // Otherwise swap the columns
            int firstIndex = state.firstRow * width + state.secondColumn;
            int secondIndex = state.secondRow * width + state.firstColumn;
            result[state.position] = grid[firstIndex];
            result[state.position + 1] = grid[secondIndex];
          }
        }
        state.position += 2;
      }
    }
    for (int j = 0; j < length; j++) {
      // As the final step, every char is XORed with 0x359a, including an unpaired last one.
      result[j] ^= 0x359a;
    }
    out[0] = new String(result);
  }
}

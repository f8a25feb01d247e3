/*
 * Binds the transaction receipt layout: inflate loads it and bind finds the merchant_info and
 * receipts_content children, wraps each in its own binding and returns a binding around the root
 * LinearLayout. If either child is absent, bind throws NullPointerException with a decoded prefix
 * plus the missing resource name. The static counters are shared and stepped modulo 128, and their
 * parity picks the branches. decodeString rebuilds the prefix from charTable through a pairwise
 * grid substitution followed by a final XOR.
 */
package io.weldaria.weldaria.testing.databinding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import decoder.support.state.PairDecodeState;
import io.weldaria.weldaria.testing.R;

public final class ActivityTransactionReceiptBinding implements ViewBinding {
  // Rolling counters that pick the branches taken in the methods below.
  private static int stateIndex;
  private static int stateSeed = 1;
  private static int sequenceCounter = 1;
  private static int phase;

  private static char[] charTable = {};
  /**
   * XORed with a 64-bit constant and narrowed to char in decodeString to give gridSize, the side
   * length of the square grid that charTable is read as.
   */
  private static char base = '\u1718';

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutMerchantInfoBinding merchantInfo;

  @NonNull
  public final LayoutReceiptContentBinding receiptsContent;

  private ActivityTransactionReceiptBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutMerchantInfoBinding merchantInfo,
      @NonNull LayoutReceiptContentBinding receiptsContent) {
    this.rootView = rootView;
    this.merchantInfo = merchantInfo;
    this.receiptsContent = receiptsContent;
  }

  @Override
  @NonNull
  public final LinearLayout getRoot() {
    int i = 2 % 2;
    int i2 = (sequenceCounter + 101) % 128;
    phase = i2;
    if (i2 % 2 != 0) {
      getRootLayout();
      throw null;
    }
    LinearLayout rootLayout = getRootLayout();
    int i3 = phase;
    int i4 = (i3 + 89) % 128;
    sequenceCounter = i4;
    int i5 = i4 % 2;
    return rootLayout;
  }

  @NonNull
  public final LinearLayout getRootLayout() {
    int i = 2 % 2;
    int i2 = phase;
    int i3 = i2 + 53;
    sequenceCounter = i3 % 128;
    int i4 = i3 % 2;
    LinearLayout linearLayout = this.rootView;
    if (i4 == 0) {
      int i5 = 78 / 0;
    }
    i2 += 75;
    sequenceCounter = i2 % 128;
    int i6 = i2 % 2;
    return linearLayout;
  }

  @NonNull
  public static ActivityTransactionReceiptBinding inflate(@NonNull LayoutInflater layoutInflater) {
    // The attach flag comes from the parity of phase + 5 rather than a constant; phase 0 gives 5,
    // which is odd, so false is passed.
    int i = 2 % 2;
    int i2 = phase + 5;
    sequenceCounter = i2 % 128;
    return inflate(layoutInflater, null, i2 % 2 == 0);
  }

  @NonNull
  public static ActivityTransactionReceiptBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup viewGroup, boolean z) {
    View inflate;
    int i = 2 % 2;
    int i2 = (phase + 13) % 128;
    sequenceCounter = i2;
    // The two branches differ only in attachToRoot; with true and a non-null parent,
    // LayoutInflater returns the parent instead of the inflated view, so bind then runs on the
    // parent.
    if (i2 % 2 == 0) {
      inflate = layoutInflater.inflate(R.layout.activity_transaction_receipt, viewGroup, true);
      if (z) {
        viewGroup.addView(inflate);
      }
    } else {
      inflate = layoutInflater.inflate(R.layout.activity_transaction_receipt, viewGroup, false);
      if (z) {
        viewGroup.addView(inflate);
      }
    }
    ActivityTransactionReceiptBinding bind = bind(inflate);
    sequenceCounter = (phase + 71) % 128;
    return bind;
  }

  /**
   * Steps phase as (sequenceCounter + 1) % 128, then resolves the two included layouts in order;
   * id tracks the lookup in progress so the error names the first one missing.
   */
  @NonNull
  public static ActivityTransactionReceiptBinding bind(@NonNull View view) {
    int i = 2 % 2;
    int i2 = (sequenceCounter + 1) % 128;
    phase = i2;
    if (i2 % 2 != 0) {
      ViewBindings.findChildViewById(view, R.id.merchant_info);
      ((Object) null).hashCode();
      throw null;
    }
    // Id of the view being looked up, reported when it is missing.
    int id = R.id.merchant_info;
    View findChildViewById = ViewBindings.findChildViewById(view, id);
    if (findChildViewById != null) {
      LayoutMerchantInfoBinding bind = LayoutMerchantInfoBinding.bind(findChildViewById);
      id = R.id.receipts_content;
      View findChildViewById2 = ViewBindings.findChildViewById(view, id);
      if (findChildViewById2 != null) {
        // Each included root is passed to its own binding class, and the outer root is cast to
        // LinearLayout.
        ActivityTransactionReceiptBinding activityTransactionReceiptBinding = new ActivityTransactionReceiptBinding((LinearLayout) view, bind, LayoutReceiptContentBinding.bind(findChildViewById2));
        sequenceCounter = (phase + 39) % 128;
        return activityTransactionReceiptBinding;
      }
    }
    String resourceName = view.getResources().getResourceName(id);
    // For any double-tap timeout below 65536 ms the shift yields 0, so b is 58.
    byte doubleTapTimeout = (byte) (58 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
    int lastIndexOf = TextUtils.lastIndexOf("", '0', 0) + 32;
    Object[] result = new Object[1];
    decodeString(doubleTapTimeout, lastIndexOf, "", result);
    throw new NullPointerException(((String) result[0]).intern().concat(resourceName));
  }

  // Decodes an obfuscated string pair by pair through the character grid and stores it in out[0].
  private static void decodeString(byte b, int i, String source, Object[] out) {
    int i2 = 2 % 2;
    char[] chars = source != null ? source.toCharArray() : null;
    PairDecodeState state = new PairDecodeState();
    char[] table = charTable;
    if (table != null) {
      int i3 = stateSeed + 65;
      stateIndex = i3 % 128;
      int length = table.length;
      char[] arrayName = new char[length];
      int i4;
      if (i3 % 2 != 0) {
        i4 = 1;
      } else {
        i4 = 0;
      }
      for (; i4 < length; i4++) {
        arrayName[i4] = (char) (table[i4] ^ 0x36935dcd86b0171dL);
      }
      table = arrayName;
    }
    char gridSize = (char) (0x36935dcd86b0171dL ^ base);
    // decoded has length i and positions up to i - 1 are read from chars, so the source must hold
    // at least i characters.
    char[] decoded = new char[i];
    int i6;
    // An odd length leaves one trailing character, which is decoded alone by subtracting b; for i
    // = 5, index 4 is done here and pairs (0,1) and (2,3) go through the grid.
    if (i % 2 != 0) {
      i6 = i - 1;
      decoded[i6] = (char) (chars[i6] - b);
    } else {
      i6 = i;
    }
    if (i6 > 1) {
      state.position = 0;
      while (state.position < i6) {
        state.first = chars[state.position];
        state.second = chars[state.position + 1];
        // A pair of identical characters cannot be placed on the grid as two cells, so each is
        // shifted by b instead.
        if (state.first == state.second) {
          int i8 = stateSeed + 123;
          stateIndex = i8 % 128;
          if (i8 % 2 != 0) {
            decoded[state.position] = (char) (state.first << b);
            decoded[state.position >> 1] = (char) (state.second >>> b);
          } else {
            decoded[state.position] = (char) (state.first - b);
            decoded[state.position + 1] = (char) (state.second - b);
          }
        } else {
          // Splits each character into a grid cell; with gridSize 5, character 13 is row 2, column
          // 3.
          state.firstRow = state.first / gridSize;
          state.firstColumn = state.first % gridSize;
          state.secondRow = state.second / gridSize;
          state.secondColumn = state.second % gridSize;
          // Same column: each row moves up one with wraparound, since (r + g - 1) % g sends row 0
          // to row g - 1.
          if (state.firstColumn == state.secondColumn) {
            state.firstRow = (state.firstRow + gridSize - 1) % gridSize;
            state.secondRow = (state.secondRow + gridSize - 1) % gridSize;
            int i9 = state.firstRow * gridSize + state.firstColumn;
            int i10 = state.secondRow * gridSize + state.secondColumn;
            decoded[state.position] = table[i9];
            decoded[state.position + 1] = table[i10];
          } else if (state.firstRow == state.secondRow) {
            state.firstColumn = (state.firstColumn + gridSize - 1) % gridSize;
            state.secondColumn = (state.secondColumn + gridSize - 1) % gridSize;
            int i9 = state.firstRow * gridSize + state.firstColumn;
            int i10 = state.secondRow * gridSize + state.secondColumn;
            decoded[state.position] = table[i9];
            decoded[state.position + 1] = table[i10];
          } else {
            // Different row and column: the two cells keep their rows and swap columns, the
            // opposite corners of their rectangle.
            int i9 = state.firstRow * gridSize + state.secondColumn;
            int i10 = state.secondRow * gridSize + state.firstColumn;
            decoded[state.position] = table[i9];
            decoded[state.position + 1] = table[i10];
          }
        }
        state.position += 2;
      }
    }
    // Every character, including a trailing unpaired one, is XORed with 0x359a as the last step.
    for (int i9 = 0; i9 < i; i9++) {
      decoded[i9] ^= 0x359a;
    }
    out[0] = new String(decoded);
  }
}

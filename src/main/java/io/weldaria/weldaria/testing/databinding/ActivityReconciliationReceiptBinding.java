/*
 * Binds the views of the reconciliation receipt layout into typed fields. inflate loads the layout
 * and hands the root to bind, which looks up each child by id in a fixed order. bind either builds
 * the binding or throws NullPointerException with a decoded prefix followed by the missing view's
 * resource name. The static counters stateIndex, stateSeed, sequenceCounter and phase are shared
 * by several methods and stepped by constants modulo 128 on each call, and their parity picks the
 * branch taken, so a call's path depends on the calls made before it.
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

import decoder.support.state.IndexedDecodeState;
import io.weldaria.weldaria.testing.R;

/**
 * Holds the root LinearLayout and ten child views, two of which (merchantInfo, schemeDetails) are
 * nested bindings for included layouts rather than plain views.
 */
public final class ActivityReconciliationReceiptBinding implements ViewBinding {
  // Rolling counters that pick the branches taken in the methods below.
  private static int stateIndex;
  private static int stateSeed = 1;
  private static int sequenceCounter = 1;
  private static int phase;

  /**
   * Each entry is XORed with a 64-bit constant and narrowed to char inside decodeString, so only
   * the low 16 bits of that constant affect the table actually indexed.
   */
  private static char[] charTable = {};
  /**
   * Combined with the same 64-bit constant and narrowed to int in decodeString, giving the key
   * subtracted from every looked-up character.
   */
  private static int tableKey = 894225245;
  /**
   * Checked only when byteMode is false: true selects the charSource path, false the indexSource
   * path.
   */
  private static boolean forwardMode = true;
  /**
   * Checked first in decodeString: true makes it read the ISO-8859-1 bytes of byteSource and
   * ignore the other two sources.
   */
  private static boolean byteMode = true;

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView merchantCategoryCode;

  @NonNull
  public final TextView merchantId;

  @NonNull
  public final LayoutMerchantInfoBinding merchantInfo;

  @NonNull
  public final TextView posSoftwareVersionNumber;

  @NonNull
  public final LayoutReconcilHeaderBinding schemeDetails;

  @NonNull
  public final LinearLayout schemesContainer;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView systemTraceAuditNumber;

  @NonNull
  public final TextView terminalId;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private ActivityReconciliationReceiptBinding(@NonNull LinearLayout rootView,
      @NonNull TextView merchantCategoryCode, @NonNull TextView merchantId,
      @NonNull LayoutMerchantInfoBinding merchantInfo, @NonNull TextView posSoftwareVersionNumber,
      @NonNull LayoutReconcilHeaderBinding schemeDetails,
      @NonNull LinearLayout schemesContainer, @NonNull TextView startDate,
      @NonNull TextView startTime, @NonNull TextView systemTraceAuditNumber,
      @NonNull TextView terminalId) {
    this.rootView = rootView;
    this.merchantCategoryCode = merchantCategoryCode;
    this.merchantId = merchantId;
    this.merchantInfo = merchantInfo;
    this.posSoftwareVersionNumber = posSoftwareVersionNumber;
    this.schemeDetails = schemeDetails;
    this.schemesContainer = schemesContainer;
    this.startDate = startDate;
    this.startTime = startTime;
    this.systemTraceAuditNumber = systemTraceAuditNumber;
    this.terminalId = terminalId;
  }

  /**
   * Satisfies ViewBinding by delegating to getRootLayout, stepping sequenceCounter before and
   * after; for example, phase 0 sets it to 85 and then to 109.
   */
  @Override
  @NonNull
  public final LinearLayout getRoot() {
    int i = 2 % 2;
    int i2 = phase + 85;
    sequenceCounter = i2 % 128;
    int i3 = i2 % 2;
    LinearLayout rootLayout = getRootLayout();
    int i4 = phase + 109;
    sequenceCounter = i4 % 128;
    int i5 = i4 % 2;
    return rootLayout;
  }

  /**
   * Returns the stored root view; sequenceCounter ends as (phase + 19) % 128, so with phase 0 it
   * becomes 19.
   */
  @NonNull
  public final LinearLayout getRootLayout() {
    int i = 2 % 2;
    int i2 = phase;
    int i3 = i2 + 95;
    sequenceCounter = i3 % 128;
    int i4 = i3 % 2;
    LinearLayout linearLayout = this.rootView;
    if (i4 == 0) {
      int i5 = 4 / 0;
    }
    i2 += 19;
    sequenceCounter = i2 % 128;
    if (i2 % 2 == 0) {
      ((Object) null).hashCode();
      throw null;
    }
    return linearLayout;
  }

  /**
   * Inflates with no parent and no attach, so the root gets no layout params from a container;
   * afterwards phase becomes (sequenceCounter + 45) % 128, for example 11 + 45 = 56 when phase
   * started at 0.
   */
  @NonNull
  public static ActivityReconciliationReceiptBinding inflate(@NonNull LayoutInflater layoutInflater) {
    int i = 2 % 2;
    int i2 = (phase + 11) % 128;
    sequenceCounter = i2;
    int i3 = i2 % 2;
    ActivityReconciliationReceiptBinding inflate = inflate(layoutInflater, null, false);
    int i4 = (sequenceCounter + 45) % 128;
    phase = i4;
    int i5 = i4 % 2;
    return inflate;
  }

  /**
   * Callers that pass z as true must supply a non-null viewGroup, since the view is then added to
   * it directly.
   */
  @NonNull
  public static ActivityReconciliationReceiptBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup viewGroup, boolean z) {
    int i = 2 % 2;
    int i2 = (phase + 101) % 128;
    sequenceCounter = i2;
    int i3 = i2 % 2;
    // attachToRoot is always false here, so the inflater returns the inflated view itself;
    // attaching, when z asks for it, is done separately with addView.
    View inflate = layoutInflater.inflate(R.layout.activity_reconciliation_receipt, viewGroup, false);
    if (z) {
      int i4 = (phase + 63) % 128;
      sequenceCounter = i4;
      if (i4 % 2 == 0) {
        viewGroup.addView(inflate);
        int i5 = 59 / 0;
      } else {
        viewGroup.addView(inflate);
      }
    }
    // The view is bound after any attach, so bind sees the same view tree either way.
    ActivityReconciliationReceiptBinding bind = bind(inflate);
    int i6 = (sequenceCounter + 99) % 128;
    phase = i6;
    int i7 = i6 % 2;
    return bind;
  }

  /**
   * Looks up children in declaration order and stops at the first null; id is reassigned before
   * every lookup, so on fall-through it names exactly the view that was missing.
   */
  @NonNull
  public static ActivityReconciliationReceiptBinding bind(@NonNull View view) {
    int i = 2 % 2;
    // Id of the view being looked up, reported when it is missing.
    int id = R.id.merchant_category_code;
    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
    if (textView != null) {
      id = R.id.merchant_id;
      TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
      if (textView2 != null) {
        int i2 = (sequenceCounter + 77) % 128;
        phase = i2;
        if (i2 % 2 != 0) {
          ViewBindings.findChildViewById(view, R.id.merchant_info);
          throw null;
        }
        id = R.id.merchant_info;
        View findChildViewById = ViewBindings.findChildViewById(view, id);
        if (findChildViewById != null) {
          // The included layout's root is handed to its own binding class, which performs its own
          // child lookups.
          LayoutMerchantInfoBinding bind = LayoutMerchantInfoBinding.bind(findChildViewById);
          id = R.id.pos_software_version_number;
          TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
          if (textView3 != null) {
            int i3 = (phase + 67) % 128;
            sequenceCounter = i3;
            View findChildViewById2;
            id = R.id.scheme_details;
            if (i3 % 2 == 0) {
              findChildViewById2 = ViewBindings.findChildViewById(view, id);
              int i4 = 78 / 0;
            } else {
              findChildViewById2 = ViewBindings.findChildViewById(view, id);
            }
            if (findChildViewById2 != null) {
              LayoutReconcilHeaderBinding bind2 = LayoutReconcilHeaderBinding.bind(findChildViewById2);
              id = R.id.schemes_container;
              LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
              if (linearLayout != null) {
                int i6 = (phase + 13) % 128;
                sequenceCounter = i6;
                if (i6 % 2 == 0) {
                  TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.start_date);
                  ((Object) null).hashCode();
                  throw null;
                }
                id = R.id.start_date;
                TextView textView5 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView5 != null) {
                  int i7 = (sequenceCounter + 69) % 128;
                  phase = i7;
                  if (i7 % 2 != 0) {
                    TextView textView6 = (TextView) ViewBindings.findChildViewById(view, R.id.start_time);
                    throw null;
                  }
                  id = R.id.start_time;
                  TextView textView9 = (TextView) ViewBindings.findChildViewById(view, id);
                  if (textView9 != null) {
                    id = R.id.system_trace_audit_number;
                    TextView textView10 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView10 != null) {
                      id = R.id.terminal_id;
                      TextView textView11 = (TextView) ViewBindings.findChildViewById(view, id);
                      if (textView11 != null) {
                        // The root is cast to LinearLayout, so the layout's top-level element must
                        // be one or a ClassCastException follows.
                        return new ActivityReconciliationReceiptBinding((LinearLayout) view, textView, textView2, bind, textView3, bind2, linearLayout, textView5, textView9, textView10, textView11);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Resolves the missing id to its full resource name, in the package:type/entry form, for the
    // error message.
    String resourceName = view.getResources().getResourceName(id);
    // For any key-repeat timeout below 65536 ms the shift yields 0, so the value passed to
    // decodeString is 127.
    int keyRepeatTimeout = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 127;
    Object[] result = new Object[1];
    decodeString("", null, null, keyRepeatTimeout, result);
    // The decoded prefix is interned and the resource name appended, so the message identifies
    // which child was absent.
    throw new NullPointerException(((String) result[0]).intern().concat(resourceName));
  }

  // Decodes an obfuscated string from one of the given sources and stores it in out[0].
  private static void decodeString(String byteSource, int[] indexSource, String charSource, int i, Object[] out) {
    // Every throwable, including UnsupportedEncodingException from getBytes, goes through
    // rethrowUnchecked, so the method declares no checked exceptions.
    try {
      int i2 = 2 % 2;
      Object source = byteSource;
      int i3 = stateSeed + 59;
      stateIndex = i3 % 128;
      int i4 = i3 % 2;
      char[] chars = charSource != null ? charSource.toCharArray() : null;
      if (byteSource != null) {
        int i5 = stateIndex + 67;
        stateSeed = i5 % 128;
        int i6 = i5 % 2;
        // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the byte count equals the
        // string length.
        source = byteSource.getBytes("ISO-8859-1");
      }
      byte[] bytes = (byte[]) source;
      IndexedDecodeState state = new IndexedDecodeState();
      char[] table = charTable;
      if (table != null) {
        int length = table.length;
        char[] arrayName = new char[length];
        for (int i5 = 0; i5 < length; i5++) {
          int i6 = stateSeed + 31;
          stateIndex = i6 % 128;
          int i7 = i6 % 2;
          arrayName[i5] = (char) (0x8fd78b61354ccb72L ^ ((long) table[i5]));
        }
        table = arrayName;
      }
      // Narrowing to int keeps only the low 32 bits of the XOR result.
      int key = (int) (0x8fd78b61354ccb72L ^ tableKey);
      if (byteMode) {
        state.count = bytes.length;
        char[] decoded = new char[state.count];
        state.length = 0;
        while (state.length < state.count) {
          int i5 = stateIndex + 11;
          stateSeed = i5 % 128;
          int next;
          if (i5 % 2 == 0) {
            decoded[state.length] = (char) (table[bytes[(state.count >> 1) >> state.length] % i] << key);
            next = state.length >> 1;
          } else {
            // Reads bytes from last to first, offsets each by i to index the table and subtracts
            // key, so output order is the reverse of input; with count 3 the bytes are read at 2,
            // 1, 0.
            decoded[state.length] = (char) (table[bytes[(state.count - 1) - state.length] + i] - key);
            next = state.length + 1;
          }
          state.length = next;
        }
        out[0] = new String(decoded);
        return;
      }
      if (forwardMode) {
        int i5 = stateIndex + 85;
        stateSeed = i5 % 128;
        char[] decoded;
        if (i5 % 2 == 0) {
          state.count = chars.length;
          decoded = new char[state.count];
          state.length = 1;
        } else {
          state.count = chars.length;
          decoded = new char[state.count];
          state.length = 0;
        }
        while (state.length < state.count) {
          // Same reversed walk over chars, but i is subtracted rather than added before indexing
          // the table.
          decoded[state.length] = (char) (table[chars[(state.count - 1) - state.length] - i] - key);
          state.length++;
        }
        out[0] = new String(decoded);
        return;
      }
      // Fallback path used only when both mode flags are false; it reverses indexSource the same
      // way.
      state.count = indexSource.length;
      char[] decoded = new char[state.count];
      state.length = 0;
      int i5 = stateIndex + 115;
      stateSeed = i5 % 128;
      int i6 = i5 % 2;
      while (state.length < state.count) {
        int i7 = stateSeed + 111;
        stateIndex = i7 % 128;
        int next;
        if (i7 % 2 != 0) {
          decoded[state.length] = (char) (table[indexSource[state.count >>> state.length] % i] >>> key);
          next = state.length;
        } else {
          decoded[state.length] = (char) (table[indexSource[(state.count - 1) - state.length] - i] - key);
          next = state.length + 1;
        }
        state.length = next;
      }
      out[0] = new String(decoded);
    } catch (Throwable thrown) {
      // Rethrows the original throwable rather than wrapping it, so callers see the real cause.
      throw rethrowUnchecked(thrown);
    }
  }

  // Rethrows the given throwable unchanged without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

/*
 * Binds the receipt transaction message layout. inflate builds the view tree, and bind looks up
 * one nested contactless layout and eleven text views by id, then passes them to the private
 * constructor, so every field of a finished binding is non-null. When a lookup fails, bind turns
 * the failing id into its resource name and throws a NullPointerException. The message is that
 * name appended to a prefix that decodeString builds from the static keys and tables. decodeString
 * reads only those static fields and its arguments.
 */
package io.weldaria.weldaria.testing.databinding;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.weldaria.testing.R;

import strings.decode.state.ByteDecodeState;

public final class LayoutReceiptTransactionMessageBinding implements ViewBinding {
  /**
   * XORed with the 64-bit constant, this key gives the amount added to charBase to make the first
   * character.
   */
  private static int charKey = 1334139429;

  /**
   * Short table, read only when encodedBytes is null.
   */
  private static short[] encodedShorts;

  /**
   * XORed with the constant, this key gives the base index that offset is added to for every table
   * read.
   */
  private static int offsetKey = -740578109;

  /**
   * XORed with the constant, this key is added to lengthSeed, and to a length read from a table.
   */
  private static int lengthKey = -2034409326;

  /**
   * Byte table; while it is non-null, decodeString reads bytes and not shorts.
   */
  private static byte[] encodedBytes = {};

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutReceiptTransactionContactlessBinding contactless;

  @NonNull
  public final TextView firstMerchantMessageAr;

  @NonNull
  public final TextView firstMerchantMessageEn;

  @NonNull
  public final TextView pleaseRetainReceiptAr;

  @NonNull
  public final TextView pleaseRetainReceiptEn;

  @NonNull
  public final TextView retailerCopyAr;

  @NonNull
  public final TextView secondMerchantMessageAr;

  @NonNull
  public final TextView secondMerchantMessageEn;

  @NonNull
  public final TextView textviewStarsFirst;

  @NonNull
  public final TextView textviewStarsTwo;

  @NonNull
  public final TextView thanksForUsingMadaAr;

  @NonNull
  public final TextView thanksForUsingMadaEn;

  /**
   * Only bind calls this, after all twelve lookups succeed.
   */
  private LayoutReceiptTransactionMessageBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutReceiptTransactionContactlessBinding contactless,
      @NonNull TextView firstMerchantMessageAr, @NonNull TextView firstMerchantMessageEn,
      @NonNull TextView pleaseRetainReceiptAr, @NonNull TextView pleaseRetainReceiptEn,
      @NonNull TextView retailerCopyAr, @NonNull TextView secondMerchantMessageAr,
      @NonNull TextView secondMerchantMessageEn, @NonNull TextView textviewStarsFirst,
      @NonNull TextView textviewStarsTwo, @NonNull TextView thanksForUsingMadaAr,
      @NonNull TextView thanksForUsingMadaEn) {
    this.rootView = rootView;
    this.contactless = contactless;
    this.firstMerchantMessageAr = firstMerchantMessageAr;
    this.firstMerchantMessageEn = firstMerchantMessageEn;
    this.pleaseRetainReceiptAr = pleaseRetainReceiptAr;
    this.pleaseRetainReceiptEn = pleaseRetainReceiptEn;
    this.retailerCopyAr = retailerCopyAr;
    this.secondMerchantMessageAr = secondMerchantMessageAr;
    this.secondMerchantMessageEn = secondMerchantMessageEn;
    this.textviewStarsFirst = textviewStarsFirst;
    this.textviewStarsTwo = textviewStarsTwo;
    this.thanksForUsingMadaAr = thanksForUsingMadaAr;
    this.thanksForUsingMadaEn = thanksForUsingMadaEn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReceiptTransactionMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReceiptTransactionMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params only, so the returned
    // view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.layout_receipt_transaction_message, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReceiptTransactionMessageBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block as soon as a required view is missing.
    int id;
    // id always holds the id of the lookup in progress, so a break leaves the block carrying the
    // missing view's id for the message below.
    missingId: {
      id = R.id.contactless;
      View contactless = ViewBindings.findChildViewById(rootView, id);
      if (contactless == null) {
        break missingId;
      }
      // The contactless child is bound through its own binding, so a view missing inside it fails
      // in that bind first.
      LayoutReceiptTransactionContactlessBinding binding_contactless = LayoutReceiptTransactionContactlessBinding.bind(contactless);

      id = R.id.first_merchant_message_ar;
      TextView firstMerchantMessageAr = ViewBindings.findChildViewById(rootView, id);
      if (firstMerchantMessageAr == null) {
        break missingId;
      }

      id = R.id.first_merchant_message_en;
      TextView firstMerchantMessageEn = ViewBindings.findChildViewById(rootView, id);
      if (firstMerchantMessageEn == null) {
        break missingId;
      }

      id = R.id.please_retain_receipt_ar;
      TextView pleaseRetainReceiptAr = ViewBindings.findChildViewById(rootView, id);
      if (pleaseRetainReceiptAr == null) {
        break missingId;
      }

      id = R.id.please_retain_receipt_en;
      TextView pleaseRetainReceiptEn = ViewBindings.findChildViewById(rootView, id);
      if (pleaseRetainReceiptEn == null) {
        break missingId;
      }

      id = R.id.retailer_copy_ar;
      TextView retailerCopyAr = ViewBindings.findChildViewById(rootView, id);
      if (retailerCopyAr == null) {
        break missingId;
      }

      id = R.id.second_merchant_message_ar;
      TextView secondMerchantMessageAr = ViewBindings.findChildViewById(rootView, id);
      if (secondMerchantMessageAr == null) {
        break missingId;
      }

      id = R.id.second_merchant_message_en;
      TextView secondMerchantMessageEn = ViewBindings.findChildViewById(rootView, id);
      if (secondMerchantMessageEn == null) {
        break missingId;
      }

      id = R.id.textview_stars_first;
      TextView textviewStarsFirst = ViewBindings.findChildViewById(rootView, id);
      if (textviewStarsFirst == null) {
        break missingId;
      }

      id = R.id.textview_stars_two;
      TextView textviewStarsTwo = ViewBindings.findChildViewById(rootView, id);
      if (textviewStarsTwo == null) {
        break missingId;
      }

      id = R.id.thanks_for_using_mada_ar;
      TextView thanksForUsingMadaAr = ViewBindings.findChildViewById(rootView, id);
      if (thanksForUsingMadaAr == null) {
        break missingId;
      }

      id = R.id.thanks_for_using_mada_en;
      TextView thanksForUsingMadaEn = ViewBindings.findChildViewById(rootView, id);
      if (thanksForUsingMadaEn == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout; any other root type throws ClassCastException
      // here.
      LinearLayout linearRoot = (LinearLayout) rootView;
      return new LayoutReceiptTransactionMessageBinding(linearRoot, binding_contactless,
          firstMerchantMessageAr, firstMerchantMessageEn, pleaseRetainReceiptAr,
          pleaseRetainReceiptEn, retailerCopyAr, secondMerchantMessageAr, secondMerchantMessageEn,
          textviewStarsFirst, textviewStarsTwo, thanksForUsingMadaAr, thanksForUsingMadaEn);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Color.red(0) is 0, so offset is the constant alone.
    int offset = Color.red(0) - 1432800328;
    int charBase = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 919061919;
    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
    // shift is 115 minus the sign of the timeout: a positive timeout gives 114, zero gives 115 and
    // a negative one gives 116.
    short shift = (short) (115 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
    // A fade duration below 65536 ms shifts to 0, which gives lengthSeed -26.
    int lengthSeed = -26 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
    byte mask = (byte) (ExpandableListView.getPackedPositionChild(0L) + 1);
    Object[] out = new Object[1];
    decodeString(offset, charBase, shift, lengthSeed, mask, out);
    // The message is the decoded prefix followed directly by the resource name.
    throw new NullPointerException(((String) out[0]).intern().concat(missingId));
  }

  // Decodes an obfuscated string from the static tables into out[0].
  private static void decodeString(int offset, int charBase, short shift, int lengthSeed, byte mask,
      Object[] out) {
    // state carries the read index, the current and previous characters and the loop counter.
    ByteDecodeState state = new ByteDecodeState();
    StringBuilder builder = new StringBuilder();
    // count starts as lengthSeed plus the decoded length key. Only a result of -1 makes the length
    // come from a table entry.
    int count = lengthSeed + (int) (lengthKey ^ 0xc8bbdfc686bd608bL);
    int lengthFromData;
    if (count == -1) {
      lengthFromData = 1;
    } else {
      lengthFromData = 0;
    }
    if (lengthFromData != 0) {
      // The XORed copy is built, but only whether it is null matters. The reads below XOR each
      // entry themselves.
      byte[] data = encodedBytes;
      if (data != null) {
        int length = data.length;
        byte[] decoded = new byte[length];
        for (int j = 0; j < length; j++) {
          decoded[j] = (byte) (int) (data[j] ^ 0xc8bbdfc686bd608bL);
        }
        data = decoded;
      }
      if (data != null) {
        // The entry at offset plus the decoded offset key is decoded, then the length key is
        // added, and the result becomes count.
        count = (byte) ((byte) (int) (encodedBytes[(int) (offsetKey ^ 0xc8bbdfc686bd608bL) + offset]
            ^ 0xc8bbdfc686bd608bL) + (int) (lengthKey ^ 0xc8bbdfc686bd608bL));
      } else {
        count = (short) ((short) (int) (encodedShorts[(int) (offsetKey ^ 0xc8bbdfc686bd608bL) + offset]
            ^ 0xc8bbdfc686bd608bL) + (int) (lengthKey ^ 0xc8bbdfc686bd608bL));
      }
    }
    // A count of zero or less skips the loop and leaves builder without characters.
    if (count > 0) {
      // Reading starts at the run's last entry and walks down. Adding lengthFromData skips the
      // length entry. With count 4 and the length taken from the table, the reads are base+3,
      // base+2 and base+1.
      state.index = offset + count - 2 + (int) (offsetKey ^ 0xc8bbdfc686bd608bL) + lengthFromData;
      // The first character comes from charBase and the char key, not from a table.
      state.current = (char) (charBase + (int) (charKey ^ 0xc8bbdfc686bd608bL));
      builder.append(state.current);
      state.previous = state.current;
      byte[] data = encodedBytes;
      if (data != null) {
        int length = data.length;
        byte[] decoded = new byte[length];
        for (int j = 0; j < length; j++) {
          decoded[j] = (byte) (int) (data[j] ^ 0xc8bbdfc686bd608bL);
        }
        data = decoded;
      }
      int useBytes = data != null ? 1 : 0;
      state.counter = 1;
      // Each later character is the previous one plus the entry and shift XORed with mask. A wrong
      // entry therefore offsets every character after it.
      while (state.counter < count) {
        if (useBytes != 0) {
          // Post-decrement reads the entry, then steps the index down by one.
          byte value = (byte) (int) (encodedBytes[state.index--] ^ 0xc8bbdfc686bd608bL);
          state.current = (char) (state.previous + ((byte) (value + shift) ^ mask));
        } else {
          short value = (short) (int) (encodedShorts[state.index--] ^ 0xc8bbdfc686bd608bL);
          state.current = (char) (state.previous + ((short) (value + shift) ^ mask));
        }
        builder.append(state.current);
        state.previous = state.current;
        state.counter++;
      }
    }
    out[0] = builder.toString();
  }
}

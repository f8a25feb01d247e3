/*
 * Holds the twenty-two child views of the receipt transaction body layout, twenty TextViews and
 * two ImageViews, most of them in Ar/En pairs. inflate inflates the layout and passes the root to
 * bind, or callers can call bind on an already inflated view. bind finds each child by resource id
 * in a fixed order, and the first one it cannot find stops it; it then throws a
 * NullPointerException whose message is a string produced by decodeString with the missing id's
 * resource name appended. decodeString runs XorCipherState.transform with a key derived from
 * cipherKey, then applies a rolling XOR that is seeded by the first four characters.
 */
package io.weldaria.weldaria.testing.databinding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.weldaria.testing.R;
import support.text.cipher.XorCipherState;

public final class LayoutReceiptTransactionBodyBinding implements ViewBinding {
  /**
   * Both uses in decodeString XOR this value with the same constant, so transform and the
   * per-position term share one derived key.
   */
  private static long cipherKey = 3272734508203155671L;

  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields come in Ar/En pairs for each receipt item, plus the single cardExpireDate, endDate,
   * endTime and pan views; the constructor sets each of them once.
   */
  @NonNull
  public final TextView approveCodeLabelAr;

  @NonNull
  public final TextView approveCodeLabelEn;

  @NonNull
  public final TextView approveCodeValueAr;

  @NonNull
  public final TextView approveCodeValueEn;

  @NonNull
  public final TextView cardExpireDate;

  @NonNull
  public final TextView cardSchemeAr;

  @NonNull
  public final TextView cardSchemeEn;

  @NonNull
  public final TextView endDate;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final TextView pan;

  @NonNull
  public final TextView paymentTypeAr;

  @NonNull
  public final TextView paymentTypeEn;

  /**
   * The two currency fields are ImageViews, unlike the rest; findChildViewById's generic result is
   * cast to the variable's type, so a different widget under this id throws ClassCastException in
   * bind.
   */
  @NonNull
  public final ImageView purchaseAmountCurrencyAr;

  @NonNull
  public final ImageView purchaseAmountCurrencyEn;

  @NonNull
  public final TextView purchaseAmountLabelAr;

  @NonNull
  public final TextView purchaseAmountLabelEn;

  @NonNull
  public final TextView purchaseAmountValueAr;

  @NonNull
  public final TextView purchaseAmountValueEn;

  @NonNull
  public final TextView statusMessageAr;

  @NonNull
  public final TextView statusMessageEn;

  @NonNull
  public final TextView verificationMethodAr;

  @NonNull
  public final TextView verificationMethodEn;

  // Decodes an encrypted string literal; the first four characters seed a rolling XOR.
  private static void decodeString(String encoded, int length, Object[] result) {
    // toCharArray gives a fresh array, so the work below never touches the encoded string.
    char[] chars = encoded != null ? encoded.toCharArray() : null;
    XorCipherState state = new XorCipherState();
    // transform receives the derived key, the characters and length; the array it returns is then
    // rewritten in place.
    char[] decoded = XorCipherState.transform(cipherKey ^ 0x96922bbb3b3b3a0L, chars, length);
    // The first four decoded characters are the seed: the loop starts after them and never
    // rewrites them.
    state.index = 4;
    while (state.index < decoded.length) {
      state.offset = state.index - 4;
      // Each later character is XORed with seed character index % 4 and with offset times the
      // derived key, and the char cast keeps only the low 16 bits; for example, index 6 has offset
      // 2 and uses seed character 2 and twice the key.
      decoded[state.index] = (char) (int) (decoded[state.index] ^ decoded[state.index % 4]
          ^ state.offset * (cipherKey ^ 0x96922bbb3b3b3a0L));
      state.index++;
    }
    // The seed characters are dropped, so the result is decoded.length - 4 characters long.
    result[0] = new String(decoded, 4, decoded.length - 4);
  }

  /**
   * Private: instances come only from bind, after all twenty-two lookups have returned non-null
   * views.
   */
  private LayoutReceiptTransactionBodyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView approveCodeLabelAr, @NonNull TextView approveCodeLabelEn,
      @NonNull TextView approveCodeValueAr, @NonNull TextView approveCodeValueEn,
      @NonNull TextView cardExpireDate, @NonNull TextView cardSchemeAr,
      @NonNull TextView cardSchemeEn, @NonNull TextView endDate, @NonNull TextView endTime,
      @NonNull TextView pan, @NonNull TextView paymentTypeAr, @NonNull TextView paymentTypeEn,
      @NonNull ImageView purchaseAmountCurrencyAr, @NonNull ImageView purchaseAmountCurrencyEn,
      @NonNull TextView purchaseAmountLabelAr, @NonNull TextView purchaseAmountLabelEn,
      @NonNull TextView purchaseAmountValueAr, @NonNull TextView purchaseAmountValueEn,
      @NonNull TextView statusMessageAr, @NonNull TextView statusMessageEn,
      @NonNull TextView verificationMethodAr, @NonNull TextView verificationMethodEn) {
    this.rootView = rootView;
    this.approveCodeLabelAr = approveCodeLabelAr;
    this.approveCodeLabelEn = approveCodeLabelEn;
    this.approveCodeValueAr = approveCodeValueAr;
    this.approveCodeValueEn = approveCodeValueEn;
    this.cardExpireDate = cardExpireDate;
    this.cardSchemeAr = cardSchemeAr;
    this.cardSchemeEn = cardSchemeEn;
    this.endDate = endDate;
    this.endTime = endTime;
    this.pan = pan;
    this.paymentTypeAr = paymentTypeAr;
    this.paymentTypeEn = paymentTypeEn;
    this.purchaseAmountCurrencyAr = purchaseAmountCurrencyAr;
    this.purchaseAmountCurrencyEn = purchaseAmountCurrencyEn;
    this.purchaseAmountLabelAr = purchaseAmountLabelAr;
    this.purchaseAmountLabelEn = purchaseAmountLabelEn;
    this.purchaseAmountValueAr = purchaseAmountValueAr;
    this.purchaseAmountValueEn = purchaseAmountValueEn;
    this.statusMessageAr = statusMessageAr;
    this.statusMessageEn = statusMessageEn;
    this.verificationMethodAr = verificationMethodAr;
    this.verificationMethodEn = verificationMethodEn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReceiptTransactionBodyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the root's layout params are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReceiptTransactionBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so bind receives this layout's root rather than
    // the parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_receipt_transaction_body, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReceiptTransactionBodyBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first missing child.
    int id;
    missingId: {
      // Lookups run in the same order as the fields, and the first null ends the block; views
      // further down are never searched.
      id = R.id.approve_code_label_ar;
      TextView approveCodeLabelAr = ViewBindings.findChildViewById(rootView, id);
      if (approveCodeLabelAr == null) {
        break missingId;
      }

      id = R.id.approve_code_label_en;
      TextView approveCodeLabelEn = ViewBindings.findChildViewById(rootView, id);
      if (approveCodeLabelEn == null) {
        break missingId;
      }

      id = R.id.approve_code_value_ar;
      TextView approveCodeValueAr = ViewBindings.findChildViewById(rootView, id);
      if (approveCodeValueAr == null) {
        break missingId;
      }

      id = R.id.approve_code_value_en;
      TextView approveCodeValueEn = ViewBindings.findChildViewById(rootView, id);
      if (approveCodeValueEn == null) {
        break missingId;
      }

      id = R.id.card_expire_date;
      TextView cardExpireDate = ViewBindings.findChildViewById(rootView, id);
      if (cardExpireDate == null) {
        break missingId;
      }

      id = R.id.card_scheme_ar;
      TextView cardSchemeAr = ViewBindings.findChildViewById(rootView, id);
      if (cardSchemeAr == null) {
        break missingId;
      }

      id = R.id.card_scheme_en;
      TextView cardSchemeEn = ViewBindings.findChildViewById(rootView, id);
      if (cardSchemeEn == null) {
        break missingId;
      }

      id = R.id.end_date;
      TextView endDate = ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.end_time;
      TextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.pan;
      TextView pan = ViewBindings.findChildViewById(rootView, id);
      if (pan == null) {
        break missingId;
      }

      id = R.id.payment_type_ar;
      TextView paymentTypeAr = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypeAr == null) {
        break missingId;
      }

      id = R.id.payment_type_en;
      TextView paymentTypeEn = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypeEn == null) {
        break missingId;
      }

      // findChildViewById is generic, and assigning to an ImageView casts the found view, so a
      // non-ImageView under this id fails here with ClassCastException.
      id = R.id.purchase_amount_currency_ar;
      ImageView purchaseAmountCurrencyAr = ViewBindings.findChildViewById(rootView, id);
      if (purchaseAmountCurrencyAr == null) {
        break missingId;
      }

      id = R.id.purchase_amount_currency_en;
      ImageView purchaseAmountCurrencyEn = ViewBindings.findChildViewById(rootView, id);
      if (purchaseAmountCurrencyEn == null) {
        break missingId;
      }

      id = R.id.purchase_amount_label_ar;
      TextView purchaseAmountLabelAr = ViewBindings.findChildViewById(rootView, id);
      if (purchaseAmountLabelAr == null) {
        break missingId;
      }

      id = R.id.purchase_amount_label_en;
      TextView purchaseAmountLabelEn = ViewBindings.findChildViewById(rootView, id);
      if (purchaseAmountLabelEn == null) {
        break missingId;
      }

      id = R.id.purchase_amount_value_ar;
      TextView purchaseAmountValueAr = ViewBindings.findChildViewById(rootView, id);
      if (purchaseAmountValueAr == null) {
        break missingId;
      }

      id = R.id.purchase_amount_value_en;
      TextView purchaseAmountValueEn = ViewBindings.findChildViewById(rootView, id);
      if (purchaseAmountValueEn == null) {
        break missingId;
      }

      id = R.id.status_message_ar;
      TextView statusMessageAr = ViewBindings.findChildViewById(rootView, id);
      if (statusMessageAr == null) {
        break missingId;
      }

      id = R.id.status_message_en;
      TextView statusMessageEn = ViewBindings.findChildViewById(rootView, id);
      if (statusMessageEn == null) {
        break missingId;
      }

      id = R.id.verification_method_ar;
      TextView verificationMethodAr = ViewBindings.findChildViewById(rootView, id);
      if (verificationMethodAr == null) {
        break missingId;
      }

      id = R.id.verification_method_en;
      TextView verificationMethodEn = ViewBindings.findChildViewById(rootView, id);
      if (verificationMethodEn == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout; the cast fails with ClassCastException otherwise.
      return new LayoutReceiptTransactionBodyBinding((LinearLayout) rootView, approveCodeLabelAr,
          approveCodeLabelEn, approveCodeValueAr, approveCodeValueEn, cardExpireDate, cardSchemeAr,
          cardSchemeEn, endDate, endTime, pan, paymentTypeAr, paymentTypeEn, purchaseAmountCurrencyAr,
          purchaseAmountCurrencyEn, purchaseAmountLabelAr, purchaseAmountLabelEn,
          purchaseAmountValueAr, purchaseAmountValueEn, statusMessageAr, statusMessageEn,
          verificationMethodAr, verificationMethodEn);
    }
    // Reached only through a break; getResourceName converts the failing id into its full
    // package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // TextUtils.indexOf returns -1 when the character is absent, so negating it gives a length of
    // 1 in that case.
    int length = -TextUtils.indexOf("", '0');
    Object[] result = new Object[1];
    decodeString("", length, result);
    // The decoded text is interned and the missing view's resource name appended, and a missing
    // child is reported as a NullPointerException.
    throw new NullPointerException(((String) result[0]).intern().concat(missingId));
  }
}

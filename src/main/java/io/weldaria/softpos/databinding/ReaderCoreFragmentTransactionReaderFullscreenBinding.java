/*
 * Binds the full-screen transaction reader layout to typed view references, so callers reach its
 * views as fields instead of looking each one up. Callers obtain an instance through either
 * inflate overload, both of which end in bind, or by calling bind on a view tree that was inflated
 * elsewhere. bind looks up each required id under the root in a fixed order, stops at the first
 * one that is absent, and throws with that id's resource name. The footer area is wrapped in its
 * own nested binding rather than exposed as a plain view. Every field is final and set once, in
 * the private constructor.
 */
package io.weldaria.softpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import io.weldaria.softpos.R;

public final class ReaderCoreFragmentTransactionReaderFullscreenBinding implements ViewBinding {
  /**
   * The view getRoot hands back; bind casts whatever root it receives to ConstraintLayout, so
   * binding a tree whose root has a different type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat actionContainer;

  @NonNull
  public final MaterialTextView amountCurrencyText;

  @NonNull
  public final MaterialTextView amountText;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final FrameLayout dccFragmentContainer;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final Barrier messageBottomBarrier;

  @NonNull
  public final ImageView weldaria;

  /**
   * A nested binding rather than a view: the footer's own children are reached through it, and its
   * root is the view found under R.id.networks_footer_layout.
   */
  @NonNull
  public final ReaderCoreLayoutReaderNetworksFooterBinding networksFooterLayout;

  @NonNull
  public final View poweredByBg;

  @NonNull
  public final LinearLayout poweredByRow;

  @NonNull
  public final LinearLayout progressBar;

  @NonNull
  public final View progressStep1;

  @NonNull
  public final View progressStep2;

  @NonNull
  public final View progressStep3;

  @NonNull
  public final View progressStep4;

  @NonNull
  public final MaterialTextView tapMessageTextAr;

  @NonNull
  public final MaterialTextView tapMessageTextEn;

  /**
   * Unlike every other field, this one is looked up without a null check in bind, so it holds null
   * when the layout has no top_handle view and binding still succeeds.
   */
  @NonNull
  public final View topHandle;

  @NonNull
  public final CardView transactionTypeCardView;

  @NonNull
  public final TextView transactionTypeText;

  @NonNull
  public final MaterialTextView versionNumberText;

  @NonNull
  public final MaterialTextView versionText;

  /**
   * Private, so every instance comes from bind after all its checked lookups have passed; the
   * argument order must match the call at the end of bind.
   */
  private ReaderCoreFragmentTransactionReaderFullscreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat actionContainer, @NonNull MaterialTextView amountCurrencyText,
      @NonNull MaterialTextView amountText, @NonNull ConstraintLayout contentContainer,
      @NonNull FrameLayout dccFragmentContainer, @NonNull MaterialButton doneButton,
      @NonNull Barrier messageBottomBarrier, @NonNull ImageView weldaria,
      @NonNull ReaderCoreLayoutReaderNetworksFooterBinding networksFooterLayout,
      @NonNull View poweredByBg, @NonNull LinearLayout poweredByRow, @NonNull LinearLayout progressBar,
      @NonNull View progressStep1, @NonNull View progressStep2, @NonNull View progressStep3,
      @NonNull View progressStep4, @NonNull MaterialTextView tapMessageTextAr,
      @NonNull MaterialTextView tapMessageTextEn, @NonNull View topHandle,
      @NonNull CardView transactionTypeCardView, @NonNull TextView transactionTypeText,
      @NonNull MaterialTextView versionNumberText, @NonNull MaterialTextView versionText) {
    this.rootView = rootView;
    this.actionContainer = actionContainer;
    this.amountCurrencyText = amountCurrencyText;
    this.amountText = amountText;
    this.contentContainer = contentContainer;
    this.dccFragmentContainer = dccFragmentContainer;
    this.doneButton = doneButton;
    this.messageBottomBarrier = messageBottomBarrier;
    this.weldaria = weldaria;
    this.networksFooterLayout = networksFooterLayout;
    this.poweredByBg = poweredByBg;
    this.poweredByRow = poweredByRow;
    this.progressBar = progressBar;
    this.progressStep1 = progressStep1;
    this.progressStep2 = progressStep2;
    this.progressStep3 = progressStep3;
    this.progressStep4 = progressStep4;
    this.tapMessageTextAr = tapMessageTextAr;
    this.tapMessageTextEn = tapMessageTextEn;
    this.topHandle = topHandle;
    this.transactionTypeCardView = transactionTypeCardView;
    this.transactionTypeText = transactionTypeText;
    this.versionNumberText = versionNumberText;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderCoreFragmentTransactionReaderFullscreenBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout_
    // attributes from the XML are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderCoreFragmentTransactionReaderFullscreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false so that the root view itself comes back. The
    // parent is still passed so it can supply layout params, and attaching is then done by hand
    // below.
    View root = inflater.inflate(R.layout.reader_core_fragment_transaction_reader_fullscreen, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException; the root is attached before any binding, so a failure in bind still
      // leaves it in the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderCoreFragmentTransactionReaderFullscreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is set before each lookup, so when a lookup returns null the break leaves it naming that
    // view. Success returns from inside the block, which means the code after it runs only on
    // failure. For example, if amount_text is absent, the first two lookups pass, id holds
    // R.id.amount_text, and the exception names that view.
    missingId: {
      id = R.id.action_container;
      LinearLayoutCompat actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.amount_currency_text;
      MaterialTextView amountCurrencyText = ViewBindings.findChildViewById(rootView, id);
      if (amountCurrencyText == null) {
        break missingId;
      }

      id = R.id.amount_text;
      MaterialTextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.dcc_fragment_container;
      FrameLayout dccFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (dccFragmentContainer == null) {
        break missingId;
      }

      id = R.id.doneButton;
      MaterialButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.message_bottom_barrier;
      Barrier messageBottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (messageBottomBarrier == null) {
        break missingId;
      }

      id = R.id.weldaria;
      ImageView weldaria = ViewBindings.findChildViewById(rootView, id);
      if (weldaria == null) {
        break missingId;
      }

      id = R.id.networks_footer_layout;
      View networksFooterLayout = ViewBindings.findChildViewById(rootView, id);
      if (networksFooterLayout == null) {
        break missingId;
      }
      // The footer view is handed to the nested binding's bind before the later ids are checked,
      // so anything that call throws surfaces ahead of a missing view further down the list.
      ReaderCoreLayoutReaderNetworksFooterBinding binding_networksFooterLayout = ReaderCoreLayoutReaderNetworksFooterBinding.bind(networksFooterLayout);

      id = R.id.poweredByBg;
      View poweredByBg = ViewBindings.findChildViewById(rootView, id);
      if (poweredByBg == null) {
        break missingId;
      }

      id = R.id.poweredByRow;
      LinearLayout poweredByRow = ViewBindings.findChildViewById(rootView, id);
      if (poweredByRow == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_step_1;
      View progressStep1 = ViewBindings.findChildViewById(rootView, id);
      if (progressStep1 == null) {
        break missingId;
      }

      id = R.id.progress_step_2;
      View progressStep2 = ViewBindings.findChildViewById(rootView, id);
      if (progressStep2 == null) {
        break missingId;
      }

      id = R.id.progress_step_3;
      View progressStep3 = ViewBindings.findChildViewById(rootView, id);
      if (progressStep3 == null) {
        break missingId;
      }

      id = R.id.progress_step_4;
      View progressStep4 = ViewBindings.findChildViewById(rootView, id);
      if (progressStep4 == null) {
        break missingId;
      }

      id = R.id.tap_message_text_ar;
      MaterialTextView tapMessageTextAr = ViewBindings.findChildViewById(rootView, id);
      if (tapMessageTextAr == null) {
        break missingId;
      }

      id = R.id.tap_message_text_en;
      MaterialTextView tapMessageTextEn = ViewBindings.findChildViewById(rootView, id);
      if (tapMessageTextEn == null) {
        break missingId;
      }

      // No id assignment or break here, so a missing top_handle never ends the block and is never
      // named in the exception.
      View topHandle = ViewBindings.findChildViewById(rootView, R.id.top_handle);

      id = R.id.transaction_type_card_view;
      CardView transactionTypeCardView = ViewBindings.findChildViewById(rootView, id);
      if (transactionTypeCardView == null) {
        break missingId;
      }

      id = R.id.transaction_type_text;
      TextView transactionTypeText = ViewBindings.findChildViewById(rootView, id);
      if (transactionTypeText == null) {
        break missingId;
      }

      id = R.id.versionNumberText;
      MaterialTextView versionNumberText = ViewBindings.findChildViewById(rootView, id);
      if (versionNumberText == null) {
        break missingId;
      }

      id = R.id.versionText;
      MaterialTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // Reached only when every checked lookup returned a view; the root cast happens here, after
      // the lookups, so a wrong root type is reported only once all ids have been found.
      return new ReaderCoreFragmentTransactionReaderFullscreenBinding((ConstraintLayout) rootView,
          actionContainer, amountCurrencyText, amountText, contentContainer, dccFragmentContainer,
          doneButton, messageBottomBarrier, weldaria, binding_networksFooterLayout, poweredByBg,
          poweredByRow, progressBar, progressStep1, progressStep2, progressStep3, progressStep4,
          tapMessageTextAr, tapMessageTextEn, topHandle, transactionTypeCardView, transactionTypeText,
          versionNumberText, versionText);
    }
    // Turns the numeric id left by the last break into its package:type/entry resource name, for
    // example a name ending in id/amount_text, so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

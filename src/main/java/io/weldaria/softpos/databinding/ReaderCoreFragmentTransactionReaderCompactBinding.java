/*
 * Wraps one inflated reader layout and exposes each of its required child views as a final field,
 * so callers reach them without repeated lookups. The two inflate methods build the layout from a
 * LayoutInflater, optionally attach it to a parent, and hand the root to bind. bind finds every
 * child by id in a fixed order and builds the object only when all of them are present. The nested
 * footer is wrapped through its own binding class, so its children are reached through
 * networksFooterLayout. Instances hold no mutable state, since every field is set once in the
 * private constructor, which only bind calls.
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

/**
 * Holds references only and owns no lifecycle, so a caller that keeps an instance also keeps the
 * whole view tree alive.
 */
public final class ReaderCoreFragmentTransactionReaderCompactBinding implements ViewBinding {
  /**
   * Root of the layout, returned unchanged by getRoot.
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
   * Holds the footer's own binding rather than a raw view, so footer children are reached as
   * networksFooterLayout plus one of that binding's fields.
   */
  @NonNull
  public final ReaderCoreLayoutReaderNetworksFooterCompactBinding networksFooterLayout;

  @NonNull
  public final View poweredByBg;

  @NonNull
  public final LinearLayout poweredByRow;

  @NonNull
  public final LinearLayout progressBar;

  /**
   * Each of the four step views is a separate required field, and bind fails if any one of them is
   * missing.
   */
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
   * Reached only from bind after every lookup has returned non-null, which is what makes the
   * NonNull annotations on the fields hold.
   */
  private ReaderCoreFragmentTransactionReaderCompactBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat actionContainer, @NonNull MaterialTextView amountCurrencyText,
      @NonNull MaterialTextView amountText, @NonNull ConstraintLayout contentContainer,
      @NonNull FrameLayout dccFragmentContainer, @NonNull MaterialButton doneButton,
      @NonNull Barrier messageBottomBarrier, @NonNull ImageView weldaria,
      @NonNull ReaderCoreLayoutReaderNetworksFooterCompactBinding networksFooterLayout,
      @NonNull View poweredByBg, @NonNull LinearLayout poweredByRow,
      @NonNull LinearLayout progressBar, @NonNull View progressStep1, @NonNull View progressStep2,
      @NonNull View progressStep3, @NonNull View progressStep4,
      @NonNull MaterialTextView tapMessageTextAr, @NonNull MaterialTextView tapMessageTextEn,
      @NonNull View topHandle, @NonNull CardView transactionTypeCardView,
      @NonNull TextView transactionTypeText, @NonNull MaterialTextView versionNumberText,
      @NonNull MaterialTextView versionText) {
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
    // The same object that bind received, so views added through it and through the fields belong
    // to one tree.
    return rootView;
  }

  @NonNull
  public static ReaderCoreFragmentTransactionReaderCompactBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout parameters from XML are not resolved against any
    // container and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderCoreFragmentTransactionReaderCompactBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root itself rather than the
    // parent. Passing the parent still lets the root's layout parameters be built for that
    // container type.
    View root = inflater.inflate(R.layout.reader_core_fragment_transaction_reader_compact, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, because the view is added here
      // by hand.
      parent.addView(root);
    }
    // The ids are looked up in bind; this method adds nothing beyond creating the root and
    // optionally attaching it.
    return bind(root);
  }

  @NonNull
  public static ReaderCoreFragmentTransactionReaderCompactBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // A full pass returns from inside the block, so only a break can reach the lookup and throw
    // that follow it.
    missingId: {
      // The order of these checks decides which id is reported. For example, if both
      // action_container and amount_text are absent, the exception names action_container because
      // it is tried first and the rest are never looked up.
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
      // A ConstraintLayout helper that places other views by their edges; it is required here like
      // any visible child.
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
      // Found as a plain View because only its id is checked at this level; its own children are
      // handled by the footer binding below.
      View networksFooterLayout = ViewBindings.findChildViewById(rootView, id);
      if (networksFooterLayout == null) {
        break missingId;
      }
      // The footer's bind runs before the remaining ids are checked, so it runs even when a later
      // view turns out to be missing.
      ReaderCoreLayoutReaderNetworksFooterCompactBinding binding_networksFooterLayout = ReaderCoreLayoutReaderNetworksFooterCompactBinding.bind(networksFooterLayout);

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

      id = R.id.top_handle;
      View topHandle = ViewBindings.findChildViewById(rootView, id);
      if (topHandle == null) {
        break missingId;
      }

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

      // Casts the passed view to ConstraintLayout only after all children are found, so a root of
      // another type fails with ClassCastException rather than a missing-view error.
      return new ReaderCoreFragmentTransactionReaderCompactBinding((ConstraintLayout) rootView,
          actionContainer, amountCurrencyText, amountText, contentContainer, dccFragmentContainer,
          doneButton, messageBottomBarrier, weldaria, binding_networksFooterLayout, poweredByBg,
          poweredByRow, progressBar, progressStep1, progressStep2, progressStep3, progressStep4,
          tapMessageTextAr, tapMessageTextEn, topHandle, transactionTypeCardView,
          transactionTypeText, versionNumberText, versionText);
    }
    // getResourceName turns the numeric id left by the last failed check into its full resource
    // name, in the form package:type/entry, so the message names the view rather than a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound object and do not
    // need a null check on the result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

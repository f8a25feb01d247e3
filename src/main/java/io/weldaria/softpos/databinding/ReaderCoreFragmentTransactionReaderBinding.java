/*
 * Inflates the transaction reader screen and gathers its amount texts, tap messages, progress
 * steps, action and done controls, transaction-type card, branding and version views into public
 * final fields, plus a nested binding for the card-networks footer. Both inflate overloads end in
 * bind, which looks the views up one by one in a fixed order and throws on the first one missing,
 * naming its resource. The footer is found as a plain View and passed to the footer binding's own
 * bind, so its images are checked partway through this sequence. The constructor only stores what
 * bind found.
 */
package io.weldaria.softpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ReaderCoreFragmentTransactionReaderBinding implements ViewBinding {
  /**
   * Reachable only through getRoot; it is the inflated root itself, cast to ConstraintLayout in
   * bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat actionContainer;

  @NonNull
  public final MaterialTextView amountCurrencyText;

  @NonNull
  public final MaterialTextView amountText;

  /**
   * A ConstraintLayout found under the root, separate from rootView even though both share that
   * type.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final MaterialButton doneButton;

  /**
   * A ConstraintLayout Barrier draws nothing and only positions constrained views, yet bind still
   * treats it as required like any visible view.
   */
  @NonNull
  public final Barrier messageBottomBarrier;

  @NonNull
  public final ImageView weldaria;

  /**
   * A whole nested binding rather than a View: the footer's container is
   * networksFooterLayout.getRoot(), and each network image is a field on it.
   */
  @NonNull
  public final ReaderCoreLayoutReaderNetworksFooterBinding networksFooterLayout;

  @NonNull
  public final View poweredByBg;

  @NonNull
  public final LinearLayout poweredByRow;

  /**
   * Typed as a LinearLayout; the four progress step views below are looked up from the screen root
   * on their own, not through this row.
   */
  @NonNull
  public final LinearLayout progressBar;

  /**
   * Kept as plain View, so only View-level calls such as visibility or background changes work
   * without a cast.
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
  public final View separatorBelowNetworks;

  @NonNull
  public final MaterialTextView tapMessageTextAr;

  @NonNull
  public final MaterialTextView tapMessageTextEn;

  @NonNull
  public final View topHandle;

  @NonNull
  public final CardView transactionTypeCardView;

  /**
   * Typed as TextView, unlike the other text fields, which are MaterialTextView.
   */
  @NonNull
  public final TextView transactionTypeText;

  @NonNull
  public final MaterialTextView versionText;

  /**
   * Private, so instances come only from bind, which has already confirmed every argument is
   * present; the argument order at the call in bind must match this parameter list, and several
   * neighbouring parameters share a type, so a swap would still compile.
   */
  private ReaderCoreFragmentTransactionReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat actionContainer, @NonNull MaterialTextView amountCurrencyText,
      @NonNull MaterialTextView amountText, @NonNull ConstraintLayout contentContainer,
      @NonNull MaterialButton doneButton, @NonNull Barrier messageBottomBarrier,
      @NonNull ImageView weldaria,
      @NonNull ReaderCoreLayoutReaderNetworksFooterBinding networksFooterLayout,
      @NonNull View poweredByBg, @NonNull LinearLayout poweredByRow,
      @NonNull LinearLayout progressBar, @NonNull View progressStep1, @NonNull View progressStep2,
      @NonNull View progressStep3, @NonNull View progressStep4,
      @NonNull View separatorBelowNetworks, @NonNull MaterialTextView tapMessageTextAr,
      @NonNull MaterialTextView tapMessageTextEn, @NonNull View topHandle,
      @NonNull CardView transactionTypeCardView, @NonNull TextView transactionTypeText,
      @NonNull MaterialTextView versionText) {
    this.rootView = rootView;
    this.actionContainer = actionContainer;
    this.amountCurrencyText = amountCurrencyText;
    this.amountText = amountText;
    this.contentContainer = contentContainer;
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
    this.separatorBelowNetworks = separatorBelowNetworks;
    this.tapMessageTextAr = tapMessageTextAr;
    this.tapMessageTextEn = tapMessageTextEn;
    this.topHandle = topHandle;
    this.transactionTypeCardView = transactionTypeCardView;
    this.transactionTypeText = transactionTypeText;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderCoreFragmentTransactionReaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach, so the root gets no layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderCoreFragmentTransactionReaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent, when given, only shapes the root's layout params, and
    // attaching happens just below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.reader_core_fragment_transaction_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderCoreFragmentTransactionReaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the missing view.
    int id;
    // The order of the steps decides which view is reported when several are absent, since the
    // first break ends the search.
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
      // The included footer is fetched as a plain View because its fields live in its own binding
      // class.
      View networksFooterLayout = ViewBindings.findChildViewById(rootView, id);
      if (networksFooterLayout == null) {
        break missingId;
      }
      // The nested bind casts the footer to LinearLayout and checks its six images; if one is
      // missing it throws with that image's id from inside, and the poweredByBg lookup and every
      // later one never run.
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

      id = R.id.separator_below_networks;
      View separatorBelowNetworks = ViewBindings.findChildViewById(rootView, id);
      if (separatorBelowNetworks == null) {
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

      id = R.id.versionText;
      MaterialTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup succeeded, so a missing view is reported
      // before a wrong root type would raise ClassCastException.
      return new ReaderCoreFragmentTransactionReaderBinding((ConstraintLayout) rootView,
          actionContainer, amountCurrencyText, amountText, contentContainer, doneButton,
          messageBottomBarrier, weldaria, binding_networksFooterLayout, poweredByBg, poweredByRow,
          progressBar, progressStep1, progressStep2, progressStep3, progressStep4,
          separatorBelowNetworks, tapMessageTextAr, tapMessageTextEn, topHandle,
          transactionTypeCardView, transactionTypeText, versionText);
    }
    // For example, if every view up to poweredByRow is found but progressBar is absent, id holds
    // R.id.progressBar and the message ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

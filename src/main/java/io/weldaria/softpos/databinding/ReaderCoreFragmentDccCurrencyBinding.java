/*
 * Binds the views of the reader_core_fragment_dcc_currency layout to typed final fields, so
 * callers reach them without repeated lookups. A caller gets an instance from either inflate
 * overload, which inflates the layout and hands the new view to bind, or by calling bind directly
 * on a view already inflated from that layout. bind looks up each required child by resource ID in
 * a fixed order. It either builds the binding from all of them or throws, naming the first ID it
 * did not find. Instances hold only view references and expose the top ConstraintLayout through
 * getRoot.
 */
package io.weldaria.softpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import io.weldaria.softpos.R;

/**
 * Every field is assigned once in the private constructor, and only bind calls that constructor
 * after all its lookups succeed, so each reference is non-null as the annotations promise.
 */
public final class ReaderCoreFragmentDccCurrencyBinding implements ViewBinding {
  /**
   * This is the ViewBinding root returned by getRoot; bind passes the same cast root view for both
   * this and dccRoot, so the two always refer to one object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final NestedScrollView contentScroll;

  /**
   * Not found by ID: bind fills this by casting the root view itself, so it always equals
   * rootView.
   */
  @NonNull
  public final ConstraintLayout dccRoot;

  @NonNull
  public final MaterialTextView dccSubtitle;

  @NonNull
  public final MaterialTextView dccTitle;

  @NonNull
  public final MaterialTextView foreignAmount;

  @NonNull
  public final ImageView foreignCheck;

  @NonNull
  public final MaterialTextView foreignConversionLabel;

  /**
   * The foreign group of card, radio, check, flag, code, amount, labels and divider mirrors the
   * local group field for field, and each view has its own ID, so a layout change must keep both
   * sets present.
   */
  @NonNull
  public final ConstraintLayout foreignCurrencyCard;

  @NonNull
  public final MaterialTextView foreignCurrencyCode;

  @NonNull
  public final View foreignDivider;

  @NonNull
  public final MaterialTextView foreignFlag;

  @NonNull
  public final MaterialTextView foreignMarkupLabel;

  @NonNull
  public final FrameLayout foreignRadio;

  @NonNull
  public final MaterialTextView localAmount;

  @NonNull
  public final ImageView localCheck;

  @NonNull
  public final MaterialTextView localConversionLabel;

  @NonNull
  public final ConstraintLayout localCurrencyCard;

  @NonNull
  public final MaterialTextView localCurrencyCode;

  @NonNull
  public final View localDivider;

  @NonNull
  public final MaterialTextView localFlag;

  @NonNull
  public final MaterialTextView localMarkupLabel;

  @NonNull
  public final FrameLayout localRadio;

  @NonNull
  public final ImageView weldaria;

  @NonNull
  public final MaterialButton payButton;

  @NonNull
  public final View poweredByBg;

  /**
   * Names such as poweredByRow, contentContainer and versionText use camelCase IDs while most
   * others are snake_case; each R.id name here must match the layout exactly or bind fails.
   */
  @NonNull
  public final LinearLayout poweredByRow;

  @NonNull
  public final MaterialTextView versionNumberText;

  @NonNull
  public final MaterialTextView versionText;

  /**
   * The parameter order must match the argument order in bind's return statement. Many parameters
   * share a type (MaterialTextView, ConstraintLayout, View), so a swapped pair would still compile
   * but would wire the wrong view to a field.
   */
  private ReaderCoreFragmentDccCurrencyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull ConstraintLayout contentContainer,
      @NonNull NestedScrollView contentScroll, @NonNull ConstraintLayout dccRoot,
      @NonNull MaterialTextView dccSubtitle, @NonNull MaterialTextView dccTitle,
      @NonNull MaterialTextView foreignAmount, @NonNull ImageView foreignCheck,
      @NonNull MaterialTextView foreignConversionLabel,
      @NonNull ConstraintLayout foreignCurrencyCard,
      @NonNull MaterialTextView foreignCurrencyCode, @NonNull View foreignDivider,
      @NonNull MaterialTextView foreignFlag, @NonNull MaterialTextView foreignMarkupLabel,
      @NonNull FrameLayout foreignRadio, @NonNull MaterialTextView localAmount,
      @NonNull ImageView localCheck, @NonNull MaterialTextView localConversionLabel,
      @NonNull ConstraintLayout localCurrencyCard, @NonNull MaterialTextView localCurrencyCode,
      @NonNull View localDivider, @NonNull MaterialTextView localFlag,
      @NonNull MaterialTextView localMarkupLabel, @NonNull FrameLayout localRadio,
      @NonNull ImageView weldaria, @NonNull MaterialButton payButton, @NonNull View poweredByBg,
      @NonNull LinearLayout poweredByRow, @NonNull MaterialTextView versionNumberText,
      @NonNull MaterialTextView versionText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.contentContainer = contentContainer;
    this.contentScroll = contentScroll;
    this.dccRoot = dccRoot;
    this.dccSubtitle = dccSubtitle;
    this.dccTitle = dccTitle;
    this.foreignAmount = foreignAmount;
    this.foreignCheck = foreignCheck;
    this.foreignConversionLabel = foreignConversionLabel;
    this.foreignCurrencyCard = foreignCurrencyCard;
    this.foreignCurrencyCode = foreignCurrencyCode;
    this.foreignDivider = foreignDivider;
    this.foreignFlag = foreignFlag;
    this.foreignMarkupLabel = foreignMarkupLabel;
    this.foreignRadio = foreignRadio;
    this.localAmount = localAmount;
    this.localCheck = localCheck;
    this.localConversionLabel = localConversionLabel;
    this.localCurrencyCard = localCurrencyCard;
    this.localCurrencyCode = localCurrencyCode;
    this.localDivider = localDivider;
    this.localFlag = localFlag;
    this.localMarkupLabel = localMarkupLabel;
    this.localRadio = localRadio;
    this.weldaria = weldaria;
    this.payButton = payButton;
    this.poweredByBg = poweredByBg;
    this.poweredByRow = poweredByRow;
    this.versionNumberText = versionNumberText;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderCoreFragmentDccCurrencyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout params on the root in the XML are not resolved
    // against any container; use the three-argument form when a parent exists.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderCoreFragmentDccCurrencyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater so that root is the inflated layout itself and not the
    // parent, which is what bind needs; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.reader_core_fragment_dcc_currency, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, because addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderCoreFragmentDccCurrencyBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so after a break it still names the view that was
    // missing.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path after it; only a run
    // where every lookup succeeds reaches the return inside.
    missingId: {
      // Lookups run in field order, so when several views are missing the error names the first
      // one in this sequence.
      id = R.id.close_button;
      // findChildViewById searches the root's descendants and yields null when no view has the ID.
      // The result is assigned to the declared type, so a view of another class with that ID fails
      // with ClassCastException rather than the missing-ID error.
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      // The root itself serves as dccRoot, so it needs no lookup or null check; a root that is not
      // a ConstraintLayout throws ClassCastException here, before the remaining lookups run.
      ConstraintLayout dccRoot = (ConstraintLayout) rootView;

      id = R.id.dcc_subtitle;
      MaterialTextView dccSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (dccSubtitle == null) {
        break missingId;
      }

      id = R.id.dcc_title;
      MaterialTextView dccTitle = ViewBindings.findChildViewById(rootView, id);
      if (dccTitle == null) {
        break missingId;
      }

      id = R.id.foreign_amount;
      MaterialTextView foreignAmount = ViewBindings.findChildViewById(rootView, id);
      if (foreignAmount == null) {
        break missingId;
      }

      id = R.id.foreign_check;
      ImageView foreignCheck = ViewBindings.findChildViewById(rootView, id);
      if (foreignCheck == null) {
        break missingId;
      }

      id = R.id.foreign_conversion_label;
      MaterialTextView foreignConversionLabel = ViewBindings.findChildViewById(rootView, id);
      if (foreignConversionLabel == null) {
        break missingId;
      }

      id = R.id.foreign_currency_card;
      ConstraintLayout foreignCurrencyCard = ViewBindings.findChildViewById(rootView, id);
      if (foreignCurrencyCard == null) {
        break missingId;
      }

      id = R.id.foreign_currency_code;
      MaterialTextView foreignCurrencyCode = ViewBindings.findChildViewById(rootView, id);
      if (foreignCurrencyCode == null) {
        break missingId;
      }

      id = R.id.foreign_divider;
      View foreignDivider = ViewBindings.findChildViewById(rootView, id);
      if (foreignDivider == null) {
        break missingId;
      }

      id = R.id.foreign_flag;
      MaterialTextView foreignFlag = ViewBindings.findChildViewById(rootView, id);
      if (foreignFlag == null) {
        break missingId;
      }

      id = R.id.foreign_markup_label;
      MaterialTextView foreignMarkupLabel = ViewBindings.findChildViewById(rootView, id);
      if (foreignMarkupLabel == null) {
        break missingId;
      }

      id = R.id.foreign_radio;
      FrameLayout foreignRadio = ViewBindings.findChildViewById(rootView, id);
      if (foreignRadio == null) {
        break missingId;
      }

      id = R.id.local_amount;
      MaterialTextView localAmount = ViewBindings.findChildViewById(rootView, id);
      if (localAmount == null) {
        break missingId;
      }

      id = R.id.local_check;
      ImageView localCheck = ViewBindings.findChildViewById(rootView, id);
      if (localCheck == null) {
        break missingId;
      }

      id = R.id.local_conversion_label;
      MaterialTextView localConversionLabel = ViewBindings.findChildViewById(rootView, id);
      if (localConversionLabel == null) {
        break missingId;
      }

      id = R.id.local_currency_card;
      ConstraintLayout localCurrencyCard = ViewBindings.findChildViewById(rootView, id);
      if (localCurrencyCard == null) {
        break missingId;
      }

      id = R.id.local_currency_code;
      MaterialTextView localCurrencyCode = ViewBindings.findChildViewById(rootView, id);
      if (localCurrencyCode == null) {
        break missingId;
      }

      id = R.id.local_divider;
      View localDivider = ViewBindings.findChildViewById(rootView, id);
      if (localDivider == null) {
        break missingId;
      }

      id = R.id.local_flag;
      MaterialTextView localFlag = ViewBindings.findChildViewById(rootView, id);
      if (localFlag == null) {
        break missingId;
      }

      id = R.id.local_markup_label;
      MaterialTextView localMarkupLabel = ViewBindings.findChildViewById(rootView, id);
      if (localMarkupLabel == null) {
        break missingId;
      }

      id = R.id.local_radio;
      FrameLayout localRadio = ViewBindings.findChildViewById(rootView, id);
      if (localRadio == null) {
        break missingId;
      }

      id = R.id.weldaria;
      ImageView weldaria = ViewBindings.findChildViewById(rootView, id);
      if (weldaria == null) {
        break missingId;
      }

      id = R.id.pay_button;
      MaterialButton payButton = ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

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

      // Reached only when all lookups succeeded; rootView is cast again and passed as both the
      // private root and dccRoot.
      return new ReaderCoreFragmentDccCurrencyBinding((ConstraintLayout) rootView, closeButton,
          contentContainer, contentScroll, dccRoot, dccSubtitle, dccTitle, foreignAmount,
          foreignCheck, foreignConversionLabel, foreignCurrencyCard, foreignCurrencyCode,
          foreignDivider, foreignFlag, foreignMarkupLabel, foreignRadio, localAmount, localCheck,
          localConversionLabel, localCurrencyCard, localCurrencyCode, localDivider, localFlag,
          localMarkupLabel, localRadio, weldaria, payButton, poweredByBg, poweredByRow,
          versionNumberText, versionText);
    }
    // Example: if dcc_title is absent, id still equals R.id.dcc_title, and getResourceName turns
    // it into the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partial binding; callers either get every view or
    // an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the compact payment-network footer layout to typed references for its logo images and its
 * rows. The two inflate overloads inflate the layout and end in bind, while bind can also wrap a
 * view tree that was inflated elsewhere. bind looks up each of the fifteen ids in a fixed order
 * and throws, naming the first id it cannot find. Each field is final and assigned once, in the
 * private constructor, so a returned binding never changes which views it points to.
 */
package io.weldaria.softpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.softpos.R;

public final class ReaderCoreLayoutReaderNetworksFooterCompactBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the supplied root to LinearLayout, so a root of any other type
   * fails with ClassCastException after all lookups succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView amexNetworkImg;

  @NonNull
  public final ImageView discoverNetworkImg;

  @NonNull
  public final ImageView gccNetNetworkImg;

  @NonNull
  public final ImageView jcbNetworkImg;

  @NonNull
  public final ImageView madaNetworkImg;

  @NonNull
  public final ImageView mastercardNetworkImg;

  @NonNull
  public final LinearLayout networksLogosRow;

  @NonNull
  public final ImageView saApplePayImg;

  @NonNull
  public final ImageView saGooglePayImg;

  @NonNull
  public final LinearLayout saNetworksRow;

  @NonNull
  public final ImageView saSamsungPayImg;

  @NonNull
  public final ImageView schemePlaceholderImg;

  @NonNull
  public final ImageView troyNetworkImg;

  @NonNull
  public final ImageView unionpayNetworkImg;

  @NonNull
  public final ImageView visaNetworkImg;

  /**
   * Private, so an instance exists only after bind has found every listed view; its parameters are
   * in the same order as the arguments bind passes.
   */
  private ReaderCoreLayoutReaderNetworksFooterCompactBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView amexNetworkImg, @NonNull ImageView discoverNetworkImg,
      @NonNull ImageView gccNetNetworkImg, @NonNull ImageView jcbNetworkImg,
      @NonNull ImageView madaNetworkImg, @NonNull ImageView mastercardNetworkImg,
      @NonNull LinearLayout networksLogosRow, @NonNull ImageView saApplePayImg,
      @NonNull ImageView saGooglePayImg, @NonNull LinearLayout saNetworksRow,
      @NonNull ImageView saSamsungPayImg, @NonNull ImageView schemePlaceholderImg,
      @NonNull ImageView troyNetworkImg, @NonNull ImageView unionpayNetworkImg,
      @NonNull ImageView visaNetworkImg) {
    this.rootView = rootView;
    this.amexNetworkImg = amexNetworkImg;
    this.discoverNetworkImg = discoverNetworkImg;
    this.gccNetNetworkImg = gccNetNetworkImg;
    this.jcbNetworkImg = jcbNetworkImg;
    this.madaNetworkImg = madaNetworkImg;
    this.mastercardNetworkImg = mastercardNetworkImg;
    this.networksLogosRow = networksLogosRow;
    this.saApplePayImg = saApplePayImg;
    this.saGooglePayImg = saGooglePayImg;
    this.saNetworksRow = saNetworksRow;
    this.saSamsungPayImg = saSamsungPayImg;
    this.schemePlaceholderImg = schemePlaceholderImg;
    this.troyNetworkImg = troyNetworkImg;
    this.unionpayNetworkImg = unionpayNetworkImg;
    this.visaNetworkImg = visaNetworkImg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderCoreLayoutReaderNetworksFooterCompactBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without a parent's layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderCoreLayoutReaderNetworksFooterCompactBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; passing parent with false lets it provide layout params
    // while still returning the root view itself.
    View root = inflater.inflate(R.layout.reader_core_layout_reader_networks_footer_compact, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; otherwise this throws
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderCoreLayoutReaderNetworksFooterCompactBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup first records its id, so a break leaves id naming the missing view, while a full
    // pass returns from inside the block. For example, if jcb_network_img is absent, the three
    // earlier lookups succeed, the block exits with id set to R.id.jcb_network_img, and the checks
    // after it never run.
    missingId: {
      id = R.id.amex_network_img;
      ImageView amexNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (amexNetworkImg == null) {
        break missingId;
      }

      id = R.id.discover_network_img;
      ImageView discoverNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (discoverNetworkImg == null) {
        break missingId;
      }

      id = R.id.gcc_net_network_img;
      ImageView gccNetNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (gccNetNetworkImg == null) {
        break missingId;
      }

      id = R.id.jcb_network_img;
      ImageView jcbNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (jcbNetworkImg == null) {
        break missingId;
      }

      id = R.id.mada_network_img;
      ImageView madaNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (madaNetworkImg == null) {
        break missingId;
      }

      id = R.id.mastercard_network_img;
      ImageView mastercardNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (mastercardNetworkImg == null) {
        break missingId;
      }

      id = R.id.networks_logos_row;
      // The rows are looked up by id like the images, so a layout that drops either row fails
      // binding even if every image is present.
      LinearLayout networksLogosRow = ViewBindings.findChildViewById(rootView, id);
      if (networksLogosRow == null) {
        break missingId;
      }

      id = R.id.sa_apple_pay_img;
      ImageView saApplePayImg = ViewBindings.findChildViewById(rootView, id);
      if (saApplePayImg == null) {
        break missingId;
      }

      id = R.id.sa_google_pay_img;
      ImageView saGooglePayImg = ViewBindings.findChildViewById(rootView, id);
      if (saGooglePayImg == null) {
        break missingId;
      }

      id = R.id.sa_networks_row;
      LinearLayout saNetworksRow = ViewBindings.findChildViewById(rootView, id);
      if (saNetworksRow == null) {
        break missingId;
      }

      id = R.id.sa_samsung_pay_img;
      ImageView saSamsungPayImg = ViewBindings.findChildViewById(rootView, id);
      if (saSamsungPayImg == null) {
        break missingId;
      }

      id = R.id.scheme_placeholder_img;
      ImageView schemePlaceholderImg = ViewBindings.findChildViewById(rootView, id);
      if (schemePlaceholderImg == null) {
        break missingId;
      }

      id = R.id.troy_network_img;
      ImageView troyNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (troyNetworkImg == null) {
        break missingId;
      }

      id = R.id.unionpay_network_img;
      ImageView unionpayNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (unionpayNetworkImg == null) {
        break missingId;
      }

      id = R.id.visa_network_img;
      ImageView visaNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (visaNetworkImg == null) {
        break missingId;
      }

      // Only reached when all fifteen lookups found a view, so every field of the new binding is
      // non-null.
      return new ReaderCoreLayoutReaderNetworksFooterCompactBinding((LinearLayout) rootView,
          amexNetworkImg, discoverNetworkImg, gccNetNetworkImg, jcbNetworkImg, madaNetworkImg,
          mastercardNetworkImg, networksLogosRow, saApplePayImg, saGooglePayImg, saNetworksRow,
          saSamsungPayImg, schemePlaceholderImg, troyNetworkImg, unionpayNetworkImg,
          visaNetworkImg);
    }
    // Converts the id left by the break into its full resource name for the message; this line
    // runs only on the failure path, since success already returned inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

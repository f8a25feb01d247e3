/*
 * Binds a LinearLayout footer holding six card-network images, either inflated on its own or
 * reached through ReaderCoreFragmentTransactionReaderBinding, whose bind passes the included
 * footer view here. bind searches the images in a fixed order, throws on the first one missing,
 * and casts the root only after all are found.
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

public final class ReaderCoreLayoutReaderNetworksFooterBinding implements ViewBinding {
  /**
   * A LinearLayout, so any view passed to bind, including one found inside another screen, must be
   * a LinearLayout or the cast at the end of bind fails.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView amexNetworkImg;

  @NonNull
  public final ImageView applePayNetworkImg;

  @NonNull
  public final ImageView madaNetworkImg;

  @NonNull
  public final ImageView mastercardNetworkImg;

  @NonNull
  public final ImageView troyNetworkImg;

  @NonNull
  public final ImageView visaNetworkImg;

  private ReaderCoreLayoutReaderNetworksFooterBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView amexNetworkImg, @NonNull ImageView applePayNetworkImg,
      @NonNull ImageView madaNetworkImg, @NonNull ImageView mastercardNetworkImg,
      @NonNull ImageView troyNetworkImg, @NonNull ImageView visaNetworkImg) {
    this.rootView = rootView;
    this.amexNetworkImg = amexNetworkImg;
    this.applePayNetworkImg = applePayNetworkImg;
    this.madaNetworkImg = madaNetworkImg;
    this.mastercardNetworkImg = mastercardNetworkImg;
    this.troyNetworkImg = troyNetworkImg;
    this.visaNetworkImg = visaNetworkImg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderCoreLayoutReaderNetworksFooterBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderCoreLayoutReaderNetworksFooterBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attachToParent true needs a non-null parent for the addView
    // below.
    View root = inflater.inflate(R.layout.reader_core_layout_reader_networks_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderCoreLayoutReaderNetworksFooterBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      id = R.id.amex_network_img;
      // Searches beneath rootView, so when called from the transaction reader screen only the
      // footer's own subtree is searched, not the whole screen.
      ImageView amexNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (amexNetworkImg == null) {
        break missingId;
      }

      id = R.id.apple_pay_network_img;
      ImageView applePayNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (applePayNetworkImg == null) {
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

      id = R.id.troy_network_img;
      ImageView troyNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (troyNetworkImg == null) {
        break missingId;
      }

      id = R.id.visa_network_img;
      ImageView visaNetworkImg = ViewBindings.findChildViewById(rootView, id);
      if (visaNetworkImg == null) {
        break missingId;
      }

      // Reached only after all six images are found; a wrong root type then throws
      // ClassCastException instead of the missing-view exception.
      return new ReaderCoreLayoutReaderNetworksFooterBinding((LinearLayout) rootView,
          amexNetworkImg, applePayNetworkImg, madaNetworkImg, mastercardNetworkImg, troyNetworkImg,
          visaNetworkImg);
    }
    // For example, with the first four images present and troy_network_img missing, the message
    // names troy_network_img; when called from the transaction reader's bind, this exception
    // propagates out of that bind too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

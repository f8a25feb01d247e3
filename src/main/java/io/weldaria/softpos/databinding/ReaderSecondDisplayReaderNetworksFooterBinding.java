/*
 * Wraps one inflated footer layout, a LinearLayout root holding card-network image views, a
 * placeholder image and a nested LinearLayout row of three more images, and exposes each child as
 * a final field. Callers either use one of the two inflate methods, which both end in bind, or
 * hand an already inflated root straight to bind. bind resolves every required child by resource
 * ID and only then constructs the object, so a binding never holds a null view. A layout missing
 * any of the fourteen IDs fails with a NullPointerException naming that ID.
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

/**
 * View binding for reader_second_display_reader_networks_footer.xml.
 */
public final class ReaderSecondDisplayReaderNetworksFooterBinding implements ViewBinding {
    /**
     * The inflated layout root, returned by getRoot; bind casts the view it receives to
     * LinearLayout, so a root of any other class fails with ClassCastException once all lookups
     * succeed.
     */
    @NonNull private final LinearLayout rootView;

    @NonNull public final ImageView visaNetworkImg;
    @NonNull public final ImageView mastercardNetworkImg;
    @NonNull public final ImageView unionpayNetworkImg;
    @NonNull public final ImageView amexNetworkImg;
    @NonNull public final ImageView discoverNetworkImg;
    @NonNull public final ImageView madaNetworkImg;
    @NonNull public final ImageView jcbNetworkImg;
    @NonNull public final ImageView troyNetworkImg;
    @NonNull public final ImageView gccNetNetworkImg;

    /**
     * Nested row container; the three image fields below are looked up from the root rather than
     * from this row, so they only need to sit somewhere beneath the root.
     */
    @NonNull public final LinearLayout saNetworksRow;
    @NonNull public final ImageView saApplePayImg;
    @NonNull public final ImageView saGooglePayImg;
    @NonNull public final ImageView saSamsungPayImg;

    @NonNull public final ImageView schemePlaceholderImg;

    /**
     * Private so that every instance comes through bind, which has already checked each argument
     * for null; most arguments share the ImageView type, so a swapped argument here would still
     * compile and bind views to the wrong fields.
     */
    private ReaderSecondDisplayReaderNetworksFooterBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView visaNetworkImg,
            @NonNull ImageView mastercardNetworkImg,
            @NonNull ImageView unionpayNetworkImg,
            @NonNull ImageView amexNetworkImg,
            @NonNull ImageView discoverNetworkImg,
            @NonNull ImageView madaNetworkImg,
            @NonNull ImageView jcbNetworkImg,
            @NonNull ImageView troyNetworkImg,
            @NonNull ImageView gccNetNetworkImg,
            @NonNull LinearLayout saNetworksRow,
            @NonNull ImageView saApplePayImg,
            @NonNull ImageView saGooglePayImg,
            @NonNull ImageView saSamsungPayImg,
            @NonNull ImageView schemePlaceholderImg) {
        this.rootView = rootView;
        this.visaNetworkImg = visaNetworkImg;
        this.mastercardNetworkImg = mastercardNetworkImg;
        this.unionpayNetworkImg = unionpayNetworkImg;
        this.amexNetworkImg = amexNetworkImg;
        this.discoverNetworkImg = discoverNetworkImg;
        this.madaNetworkImg = madaNetworkImg;
        this.jcbNetworkImg = jcbNetworkImg;
        this.troyNetworkImg = troyNetworkImg;
        this.gccNetNetworkImg = gccNetNetworkImg;
        this.saNetworksRow = saNetworksRow;
        this.saApplePayImg = saApplePayImg;
        this.saGooglePayImg = saGooglePayImg;
        this.saSamsungPayImg = saSamsungPayImg;
        this.schemePlaceholderImg = schemePlaceholderImg;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReaderSecondDisplayReaderNetworksFooterBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so layout parameters on the XML root are not resolved against
        // any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReaderSecondDisplayReaderNetworksFooterBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false means the inflater only uses parent for layout params and never attaches;
        // attaching is done separately, and with attachToParent true, parent must be non-null
        // because addView is called on it.
        View root = inflater.inflate(R.layout.reader_second_display_reader_networks_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderSecondDisplayReaderNetworksFooterBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores the ID before its lookup, so a break leaves id naming the first missing
        // view, and the code after the labelled block turns it into the error.
        missingId: {
            // Lookups run in alphabetical order of ID name, not constructor order; with several
            // views missing, only the first one in this order is reported.
            id = R.id.amex_network_img;
            ImageView amexImg = ViewBindings.findChildViewById(rootView, id);
            if (amexImg == null) {
                break missingId;
            }
            id = R.id.discover_network_img;
            ImageView discoverImg = ViewBindings.findChildViewById(rootView, id);
            if (discoverImg == null) {
                break missingId;
            }
            id = R.id.gcc_net_network_img;
            ImageView gccImg = ViewBindings.findChildViewById(rootView, id);
            if (gccImg == null) {
                break missingId;
            }
            id = R.id.jcb_network_img;
            ImageView jcbImg = ViewBindings.findChildViewById(rootView, id);
            if (jcbImg == null) {
                break missingId;
            }
            id = R.id.mada_network_img;
            ImageView madaImg = ViewBindings.findChildViewById(rootView, id);
            if (madaImg == null) {
                break missingId;
            }
            id = R.id.mastercard_network_img;
            ImageView mastercardImg = ViewBindings.findChildViewById(rootView, id);
            if (mastercardImg == null) {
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
            LinearLayout saRowId = ViewBindings.findChildViewById(rootView, id);
            if (saRowId == null) {
                break missingId;
            }
            id = R.id.sa_samsung_pay_img;
            ImageView saSamsungPayImg = ViewBindings.findChildViewById(rootView, id);
            if (saSamsungPayImg == null) {
                break missingId;
            }
            id = R.id.scheme_placeholder_img;
            ImageView schemeImg = ViewBindings.findChildViewById(rootView, id);
            if (schemeImg == null) {
                break missingId;
            }
            id = R.id.troy_network_img;
            ImageView troyImg = ViewBindings.findChildViewById(rootView, id);
            if (troyImg == null) {
                break missingId;
            }
            id = R.id.unionpay_network_img;
            ImageView unionpayImg = ViewBindings.findChildViewById(rootView, id);
            if (unionpayImg == null) {
                break missingId;
            }
            id = R.id.visa_network_img;
            ImageView visaImg = ViewBindings.findChildViewById(rootView, id);
            if (visaImg == null) {
                break missingId;
            }
            // Reached only when all fourteen lookups returned non-null; the arguments are
            // reordered here to match the constructor's parameter order.
            return new ReaderSecondDisplayReaderNetworksFooterBinding((LinearLayout) rootView,
                    visaImg, mastercardImg, unionpayImg, amexImg, discoverImg, madaImg, jcbImg,
                    troyImg, gccImg, saRowId, saApplePayImg, saGooglePayImg, saSamsungPayImg, schemeImg);
        }
        // getResourceName yields the package-qualified resource name used in the message; it
        // throws Resources.NotFoundException for an ID unknown to these resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

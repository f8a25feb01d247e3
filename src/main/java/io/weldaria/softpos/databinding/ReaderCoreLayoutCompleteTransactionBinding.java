/*
 * Inflates the completed-transaction layout and holds its ConstraintLayout root with three image
 * views that bind requires: a ripple image, a status animation image and a status background
 * image. bind finds them in that order and throws on the first one missing.
 */
package io.weldaria.softpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.softpos.R;

public final class ReaderCoreLayoutCompleteTransactionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView rippleAnim;

  @NonNull
  public final ImageView statusAnimImg;

  @NonNull
  public final ImageView statusBackgroundImg;

  private ReaderCoreLayoutCompleteTransactionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView rippleAnim, @NonNull ImageView statusAnimImg,
      @NonNull ImageView statusBackgroundImg) {
    this.rootView = rootView;
    this.rippleAnim = rippleAnim;
    this.statusAnimImg = statusAnimImg;
    this.statusBackgroundImg = statusBackgroundImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderCoreLayoutCompleteTransactionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderCoreLayoutCompleteTransactionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does so only when asked, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.reader_core_layout_complete_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderCoreLayoutCompleteTransactionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      id = R.id.ripple_anim;
      ImageView rippleAnim = ViewBindings.findChildViewById(rootView, id);
      if (rippleAnim == null) {
        break missingId;
      }

      id = R.id.status_anim_img;
      ImageView statusAnimImg = ViewBindings.findChildViewById(rootView, id);
      if (statusAnimImg == null) {
        break missingId;
      }

      id = R.id.status_background_img;
      ImageView statusBackgroundImg = ViewBindings.findChildViewById(rootView, id);
      if (statusBackgroundImg == null) {
        break missingId;
      }

      // The root is cast after all three lookups, so a missing image is reported before a wrong
      // root type raises ClassCastException.
      return new ReaderCoreLayoutCompleteTransactionBinding((ConstraintLayout) rootView, rippleAnim,
          statusAnimImg, statusBackgroundImg);
    }
    // For example, with ripple_anim present and status_anim_img absent, the message names
    // status_anim_img, and status_background_img is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

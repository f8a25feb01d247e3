/*
 * Inflates the read-card layout and binds its ConstraintLayout root to the single action image
 * inside it; bind throws, naming that image, if it is absent.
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

public final class ReaderCoreLayoutReadCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionImg;

  private ReaderCoreLayoutReadCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionImg) {
    this.rootView = rootView;
    this.actionImg = actionImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderCoreLayoutReadCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderCoreLayoutReadCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attachToParent true needs a non-null parent because addView is
    // called on it.
    View root = inflater.inflate(R.layout.reader_core_layout_read_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderCoreLayoutReadCardBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      id = R.id.action_img;
      ImageView actionImg = ViewBindings.findChildViewById(rootView, id);
      if (actionImg == null) {
        break missingId;
      }

      // Casts the root only after the image is found, so a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ReaderCoreLayoutReadCardBinding((ConstraintLayout) rootView, actionImg);
    }
    // Only one lookup exists, so this message always names action_img.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the fragment_basal_cover_options layout: a LinearLayout root and a
 * RecyclerView child found by id. The inflate overloads inflate the layout detached, optionally
 * add it to the parent, and pass it to bind. bind either builds the binding or throws a
 * NullPointerException naming the missing id.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;

public final class FragmentBasalCoverOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView basalCoverOptions;

  private FragmentBasalCoverOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView basalCoverOptions) {
    this.rootView = rootView;
    this.basalCoverOptions = basalCoverOptions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBasalCoverOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBasalCoverOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, supplies layout params only. The view is never attached here, so the
    // explicit addView below is the single attach step, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_basal_cover_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBasalCoverOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.basal_cover_options;
      RecyclerView basalCoverOptions = ViewBindings.findChildViewById(rootView, id);
      if (basalCoverOptions == null) {
        break missingId;
      }

      // The cast ties this binding to a LinearLayout root; any other root type throws
      // ClassCastException.
      return new FragmentBasalCoverOptionsBinding((LinearLayout) rootView, basalCoverOptions);
    }
    // id still holds the lookup that failed, which here can only be the RecyclerView id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

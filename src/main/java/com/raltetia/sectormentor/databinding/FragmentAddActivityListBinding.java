/*
 * Gives typed access to the views of the fragment_add_activity_list layout, whose root is a
 * RelativeLayout holding a RecyclerView. Both inflate overloads end in bind, which looks the
 * RecyclerView up by id and either returns a binding or throws a NullPointerException naming the
 * missing id. The same root object backs both getRoot and the public container field.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;

public final class FragmentAddActivityListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView addActivityList;

  @NonNull
  public final RelativeLayout container;

  private FragmentAddActivityListBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView addActivityList, @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.addActivityList = addActivityList;
    this.container = container;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddActivityListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddActivityListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. When attachToParent is true, parent must be
    // non-null, because addView is then called on it directly.
    View root = inflater.inflate(R.layout.fragment_add_activity_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddActivityListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_activity_list;
      RecyclerView addActivityList = ViewBindings.findChildViewById(rootView, id);
      if (addActivityList == null) {
        break missingId;
      }

      // container is the root itself, taken by cast with no id lookup. A root of another type
      // therefore fails here with ClassCastException rather than with the missing-id exception.
      RelativeLayout container = (RelativeLayout) rootView;

      return new FragmentAddActivityListBinding((RelativeLayout) rootView, addActivityList,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

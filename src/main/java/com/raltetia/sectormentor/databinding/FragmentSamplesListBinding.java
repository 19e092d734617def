/*
 * Gives typed access to the fragment_samples_list layout: a CoordinatorLayout root holding a
 * CounterFab, a placeholder LinearLayout with its TextViewMedium text, a RecyclerView and a
 * Toolbar. inflate builds the tree, and bind fetches each child by id in a fixed order. bind
 * builds the binding only when all children are found, and otherwise throws a NullPointerException
 * for the first miss. The root object appears twice, as the private rootView behind getRoot and as
 * the public container.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.andremion.counterfab.CounterFab;
import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.widgets.texview.TextViewMedium;

public final class FragmentSamplesListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CounterFab addActivityForMultipleSamplesBtn;

  /**
   * The root view itself, assigned by cast in bind and never by an id lookup.
   */
  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final LinearLayout placeholder;

  @NonNull
  public final TextViewMedium placeholderText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar samplesListToolbar;

  private FragmentSamplesListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CounterFab addActivityForMultipleSamplesBtn, @NonNull CoordinatorLayout container,
      @NonNull LinearLayout placeholder, @NonNull TextViewMedium placeholderText,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar samplesListToolbar) {
    this.rootView = rootView;
    this.addActivityForMultipleSamplesBtn = addActivityForMultipleSamplesBtn;
    this.container = container;
    this.placeholder = placeholder;
    this.placeholderText = placeholderText;
    this.recyclerView = recyclerView;
    this.samplesListToolbar = samplesListToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSamplesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSamplesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. When attachToParent is true, parent must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.fragment_samples_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSamplesListBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so it always names the view being checked when a lookup
    // fails.
    int id;
    // A failed lookup breaks out of this labeled block to the error path; the successful path
    // returns inside it.
    missingId: {
      // Order matters for reporting: if both the button and the toolbar are absent, the button's
      // id is the one named.
      id = R.id.add_activity_for_multiple_samples_btn;
      CounterFab addActivityForMultipleSamplesBtn = ViewBindings.findChildViewById(rootView, id);
      if (addActivityForMultipleSamplesBtn == null) {
        break missingId;
      }

      // There is no lookup for the root. A root that is not a CoordinatorLayout throws
      // ClassCastException here, once the button lookup has passed.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.placeholder;
      LinearLayout placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.placeholder_text;
      TextViewMedium placeholderText = ViewBindings.findChildViewById(rootView, id);
      if (placeholderText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.samples_list_toolbar;
      Toolbar samplesListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (samplesListToolbar == null) {
        break missingId;
      }

      // container is passed second to match the parameter list, while rootView receives the same
      // root object through its own cast.
      return new FragmentSamplesListBinding((CoordinatorLayout) rootView,
          addActivityForMultipleSamplesBtn, container, placeholder, placeholderText, recyclerView,
          samplesListToolbar);
    }
    // getResourceName gives package:id/name, e.g.
    // com.raltetia.sectormentor:id/samples_list_toolbar when the toolbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

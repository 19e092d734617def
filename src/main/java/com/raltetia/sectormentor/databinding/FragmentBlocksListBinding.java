/*
 * Gives typed access to the fragment_blocks_list layout: a CoordinatorLayout root with a
 * CounterFab, a Toolbar, a placeholder LinearLayout with its TextViewMedium text, and a
 * RecyclerView. inflate creates the view tree and hands it to bind. bind resolves each child by id
 * in a fixed order and builds the binding only once every lookup succeeds. The root object is
 * exposed twice, through getRoot and as coordinatorLayout.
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

public final class FragmentBlocksListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CounterFab addActivityForMultipleBlocksBtn;

  @NonNull
  public final Toolbar blocksListToolbar;

  /**
   * Same object as rootView, set from the root by cast rather than by a lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout placeholder;

  @NonNull
  public final TextViewMedium placeholderText;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentBlocksListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CounterFab addActivityForMultipleBlocksBtn, @NonNull Toolbar blocksListToolbar,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout placeholder,
      @NonNull TextViewMedium placeholderText, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.addActivityForMultipleBlocksBtn = addActivityForMultipleBlocksBtn;
    this.blocksListToolbar = blocksListToolbar;
    this.coordinatorLayout = coordinatorLayout;
    this.placeholder = placeholder;
    this.placeholderText = placeholderText;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlocksListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlocksListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachToParent true needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_blocks_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBlocksListBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so on failure it names exactly the view that was not
    // found.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path. Success returns
    // from inside the block, so the code after it runs only when a view is missing.
    missingId: {
      // Lookups run in this order and stop at the first miss. If both the button and the toolbar
      // are absent, only the button's id is reported.
      id = R.id.add_activity_for_multiple_blocks_btn;
      CounterFab addActivityForMultipleBlocksBtn = ViewBindings.findChildViewById(rootView, id);
      if (addActivityForMultipleBlocksBtn == null) {
        break missingId;
      }

      id = R.id.blocks_list_toolbar;
      Toolbar blocksListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (blocksListToolbar == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException here. That error appears
      // only after the button and toolbar lookups have succeeded.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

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

      return new FragmentBlocksListBinding((CoordinatorLayout) rootView,
          addActivityForMultipleBlocksBtn, blocksListToolbar, coordinatorLayout, placeholder,
          placeholderText, recyclerView);
    }
    // The resource name is fully qualified, e.g. com.raltetia.sectormentor:id/placeholder when
    // the placeholder is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

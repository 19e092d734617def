/*
 * Gives typed access to the fragment_new_sample_block_list layout: a LinearLayout root with a
 * RecyclerView, a Button and a title TextView. The inflate overloads create the tree, optionally
 * add it to a parent, and pass it to bind. bind looks up the three children in a fixed order and
 * throws a NullPointerException naming the first one not found.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;

public final class FragmentNewSampleBlockListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView blocksListRecyclerView;

  @NonNull
  public final Button newBlockButton;

  @NonNull
  public final TextView title;

  private FragmentNewSampleBlockListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView blocksListRecyclerView, @NonNull Button newBlockButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.blocksListRecyclerView = blocksListRecyclerView;
    this.newBlockButton = newBlockButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewSampleBlockListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewSampleBlockListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the addView below is the only attach step. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_new_sample_block_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewSampleBlockListBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so the error path reports the id that failed.
    int id;
    // Any null lookup breaks to the error path after this block. The block itself ends by
    // returning, so failure is the only way to leave it.
    missingId: {
      id = R.id.blocks_list_recycler_view;
      RecyclerView blocksListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (blocksListRecyclerView == null) {
        break missingId;
      }

      id = R.id.new_block_button;
      Button newBlockButton = ViewBindings.findChildViewById(rootView, id);
      if (newBlockButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root other than LinearLayout throws ClassCastException here, after all three lookups
      // have passed.
      return new FragmentNewSampleBlockListBinding((LinearLayout) rootView, blocksListRecyclerView,
          newBlockButton, title);
    }
    // The message carries the qualified name, e.g. com.raltetia.sectormentor:id/new_block_button
    // when the button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

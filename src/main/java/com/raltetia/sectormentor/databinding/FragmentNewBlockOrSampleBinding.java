/*
 * Gives typed access to the fragment_new_block_or_sample layout: a LinearLayout root holding a
 * title TextView, a TextInputLayout, a TextInputEditText and a save Button. inflate creates the
 * tree, and bind resolves the four children by id. bind returns the binding or throws a
 * NullPointerException for the first child missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raltetia.sectormentor.R;

public final class FragmentNewBlockOrSampleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final TextInputLayout nameInput;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView title;

  private FragmentNewBlockOrSampleBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText nameEditText, @NonNull TextInputLayout nameInput,
      @NonNull Button saveButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.nameEditText = nameEditText;
    this.nameInput = nameInput;
    this.saveButton = saveButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewBlockOrSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewBlockOrSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_new_block_or_sample, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewBlockOrSampleBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the error path names the view that failed.
    int id;
    missingId: {
      // Checked in this order; if nameEditText is missing, the later views are not looked up at
      // all.
      id = R.id.name_edit_text;
      TextInputEditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.name_input;
      TextInputLayout nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // title is a general id also used by other layouts, so this search is confined to views
      // inside this root.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FragmentNewBlockOrSampleBinding((LinearLayout) rootView, nameEditText, nameInput,
          saveButton, title);
    }
    // Yields package:id/name, e.g. com.raltetia.sectormentor:id/save_button when the save button
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

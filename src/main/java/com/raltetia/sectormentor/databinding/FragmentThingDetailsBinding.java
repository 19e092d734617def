/*
 * Wraps the fragment_thing_details layout in a typed holder for its views. inflate builds the view
 * tree and passes it to bind. bind resolves six child views by ID in a fixed order and reuses the
 * root as container. The first child that is missing stops the lookup and becomes the name in a
 * NullPointerException. Because of this, a returned binding always has every field non-null.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

public final class FragmentThingDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final LinearLayout description;

  @NonNull
  public final TextViewRegular descriptionTitle;

  @NonNull
  public final TextViewRegular descriptionValue;

  @NonNull
  public final LinearLayout placeholder;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ScrollView scroll;

  /**
   * Private, so instances come only from bind, after each of the seven views has been found.
   */
  private FragmentThingDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull LinearLayout description,
      @NonNull TextViewRegular descriptionTitle, @NonNull TextViewRegular descriptionValue,
      @NonNull LinearLayout placeholder, @NonNull RecyclerView recyclerView,
      @NonNull ScrollView scroll) {
    this.rootView = rootView;
    this.container = container;
    this.description = description;
    this.descriptionTitle = descriptionTitle;
    this.descriptionValue = descriptionValue;
    this.placeholder = placeholder;
    this.recyclerView = recyclerView;
    this.scroll = scroll;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by addView after inflation rather than by the inflater; a null
    // parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_thing_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThingDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order: description, description_title, description_value,
    // placeholder, recyclerView, scroll. For example, if both description_value and scroll are
    // absent, the error names description_value, because the search stops at the first miss.
    missingId: {
      // The container cast comes before any lookup, so a non-RelativeLayout root throws
      // ClassCastException even if every child exists.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.description;
      LinearLayout description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_title;
      // findChildViewById searches the whole subtree of rootView, so these title and value views
      // may sit inside the description layout rather than directly under the root.
      TextViewRegular descriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTitle == null) {
        break missingId;
      }

      id = R.id.description_value;
      TextViewRegular descriptionValue = ViewBindings.findChildViewById(rootView, id);
      if (descriptionValue == null) {
        break missingId;
      }

      id = R.id.placeholder;
      LinearLayout placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      return new FragmentThingDetailsBinding((RelativeLayout) rootView, container, description,
          descriptionTitle, descriptionValue, placeholder, recyclerView, scroll);
    }
    // Only reachable via break; id is the ID of the lookup that failed, converted to its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the activity detail screen's layout to typed fields with no binding expressions. inflate
 * loads activity_activity_detail and hands the root to bind, which looks up each required view by
 * id and passes them all to the private constructor. The lookups run in a fixed order inside a
 * labeled block. The first missing id breaks out, is turned into its resource name and thrown as a
 * NullPointerException, so every returned binding has all fields non-null. Beyond building itself
 * the class holds no logic; callers read its public fields and getRoot.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.widgets.texview.TextViewBold;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

/**
 * Instances exist only through bind, because the constructor is private. Each instance reflects a
 * single inflated or supplied hierarchy.
 */
public final class ActivityActivityDetailBinding implements ViewBinding {
  /**
   * Kept apart from the public fields so getRoot can return it with its CoordinatorLayout type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextViewRegular activityDate;

  @NonNull
  public final TextViewRegular activityStateLabel;

  @NonNull
  public final LinearLayout addLocation;

  @NonNull
  public final Button addLocationButton;

  @NonNull
  public final MaterialButton addPhotoButton;

  @NonNull
  public final LinearLayout addPhotoButtons;

  @NonNull
  public final MaterialButton addPhotoFromLibraryButton;

  @NonNull
  public final ListView attachmentsList;

  @NonNull
  public final TextViewBold basalActivitiesCounter;

  @NonNull
  public final FrameLayout basalCoverLayout;

  /**
   * Refers to the same object as rootView, because bind casts the root into this field rather than
   * searching for it.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final MaterialButton divideButton;

  @NonNull
  public final TextViewRegular divideResult;

  @NonNull
  public final LinearLayout divideResultLayout;

  @NonNull
  public final RecyclerView inlineOptionsList;

  @NonNull
  public final TextInputLayout layoutDecimal;

  @NonNull
  public final FrameLayout locationMapFragment;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final TextInputLayout notesInputLayout;

  @NonNull
  public final TextInputLayout optionsLayout;

  @NonNull
  public final TextInputEditText optionsValueInput;

  @NonNull
  public final ImageView pencilIcon;

  @NonNull
  public final RecyclerView photosRecyclerView;

  @NonNull
  public final Button saveAndAddAnotherButton;

  @NonNull
  public final LinearLayout saveButton;

  @NonNull
  public final TextView saveButtonText;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwitchMaterial showLocationSwitch;

  @NonNull
  public final LinearLayout showLocationSwitchLayout;

  @NonNull
  public final TextViewRegular title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputEditText valueInput;

  /**
   * Stores references only and checks nothing. It relies on bind having proven every argument
   * non-null.
   */
  private ActivityActivityDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextViewRegular activityDate, @NonNull TextViewRegular activityStateLabel,
      @NonNull LinearLayout addLocation, @NonNull Button addLocationButton,
      @NonNull MaterialButton addPhotoButton, @NonNull LinearLayout addPhotoButtons,
      @NonNull MaterialButton addPhotoFromLibraryButton, @NonNull ListView attachmentsList,
      @NonNull TextViewBold basalActivitiesCounter, @NonNull FrameLayout basalCoverLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout dateLayout,
      @NonNull MaterialButton divideButton, @NonNull TextViewRegular divideResult,
      @NonNull LinearLayout divideResultLayout, @NonNull RecyclerView inlineOptionsList,
      @NonNull TextInputLayout layoutDecimal, @NonNull FrameLayout locationMapFragment,
      @NonNull TextInputEditText notesInput, @NonNull TextInputLayout notesInputLayout,
      @NonNull TextInputLayout optionsLayout, @NonNull TextInputEditText optionsValueInput,
      @NonNull ImageView pencilIcon, @NonNull RecyclerView photosRecyclerView,
      @NonNull Button saveAndAddAnotherButton, @NonNull LinearLayout saveButton,
      @NonNull TextView saveButtonText, @NonNull NestedScrollView scrollView,
      @NonNull SwitchMaterial showLocationSwitch, @NonNull LinearLayout showLocationSwitchLayout,
      @NonNull TextViewRegular title, @NonNull Toolbar toolbar,
      @NonNull TextInputEditText valueInput) {
    this.rootView = rootView;
    this.activityDate = activityDate;
    this.activityStateLabel = activityStateLabel;
    this.addLocation = addLocation;
    this.addLocationButton = addLocationButton;
    this.addPhotoButton = addPhotoButton;
    this.addPhotoButtons = addPhotoButtons;
    this.addPhotoFromLibraryButton = addPhotoFromLibraryButton;
    this.attachmentsList = attachmentsList;
    this.basalActivitiesCounter = basalActivitiesCounter;
    this.basalCoverLayout = basalCoverLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.dateLayout = dateLayout;
    this.divideButton = divideButton;
    this.divideResult = divideResult;
    this.divideResultLayout = divideResultLayout;
    this.inlineOptionsList = inlineOptionsList;
    this.layoutDecimal = layoutDecimal;
    this.locationMapFragment = locationMapFragment;
    this.notesInput = notesInput;
    this.notesInputLayout = notesInputLayout;
    this.optionsLayout = optionsLayout;
    this.optionsValueInput = optionsValueInput;
    this.pencilIcon = pencilIcon;
    this.photosRecyclerView = photosRecyclerView;
    this.saveAndAddAnotherButton = saveAndAddAnotherButton;
    this.saveButton = saveButton;
    this.saveButtonText = saveButtonText;
    this.scrollView = scrollView;
    this.showLocationSwitch = showLocationSwitch;
    this.showLocationSwitchLayout = showLocationSwitchLayout;
    this.title = title;
    this.toolbar = toolbar;
    this.valueInput = valueInput;
  }

  /**
   * Narrows ViewBinding's View return type to CoordinatorLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachment off even when attachToParent is true. The parent then only supplies
    // layout parameters, and bind always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_activity_detail, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivityDetailBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so when the block is left early it still holds the id that
    // failed and the error can name it.
    int id;
    // The labeled block avoids one nested if per view. Any break jumps past the return straight to
    // the exception at the end.
    missingId: {
      id = R.id.activity_date;
      // findChildViewById searches only below rootView, and the result is assigned to the declared
      // type. A view with this id but a different class raises ClassCastException instead of the
      // missing-view error.
      TextViewRegular activityDate = ViewBindings.findChildViewById(rootView, id);
      if (activityDate == null) {
        break missingId;
      }

      id = R.id.activity_state_label;
      TextViewRegular activityStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (activityStateLabel == null) {
        break missingId;
      }

      id = R.id.add_location;
      LinearLayout addLocation = ViewBindings.findChildViewById(rootView, id);
      if (addLocation == null) {
        break missingId;
      }

      id = R.id.add_location_button;
      Button addLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (addLocationButton == null) {
        break missingId;
      }

      id = R.id.add_photo_button;
      MaterialButton addPhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoButton == null) {
        break missingId;
      }

      id = R.id.add_photo_buttons;
      LinearLayout addPhotoButtons = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoButtons == null) {
        break missingId;
      }

      id = R.id.add_photo_from_library_button;
      MaterialButton addPhotoFromLibraryButton = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoFromLibraryButton == null) {
        break missingId;
      }

      id = R.id.attachments_list;
      // The declared type of each local fixes the class the id must carry: attachments_list must
      // be a ListView, while the photo list further on must be a RecyclerView.
      ListView attachmentsList = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsList == null) {
        break missingId;
      }

      id = R.id.basal_activities_counter;
      TextViewBold basalActivitiesCounter = ViewBindings.findChildViewById(rootView, id);
      if (basalActivitiesCounter == null) {
        break missingId;
      }

      id = R.id.basal_cover_layout;
      FrameLayout basalCoverLayout = ViewBindings.findChildViewById(rootView, id);
      if (basalCoverLayout == null) {
        break missingId;
      }

      // The root is taken directly rather than looked up, because the child search never matches
      // rootView itself. A root that is not a CoordinatorLayout fails here with
      // ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.date_layout;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.divide_button;
      MaterialButton divideButton = ViewBindings.findChildViewById(rootView, id);
      if (divideButton == null) {
        break missingId;
      }

      id = R.id.divide_result;
      TextViewRegular divideResult = ViewBindings.findChildViewById(rootView, id);
      if (divideResult == null) {
        break missingId;
      }

      id = R.id.divide_result_layout;
      LinearLayout divideResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (divideResultLayout == null) {
        break missingId;
      }

      id = R.id.inline_options_list;
      // Both RecyclerViews, inlineOptionsList and photosRecyclerView, are only located here. No
      // adapter or layout manager is set on them.
      RecyclerView inlineOptionsList = ViewBindings.findChildViewById(rootView, id);
      if (inlineOptionsList == null) {
        break missingId;
      }

      id = R.id.layout_decimal;
      TextInputLayout layoutDecimal = ViewBindings.findChildViewById(rootView, id);
      if (layoutDecimal == null) {
        break missingId;
      }

      id = R.id.location_map_fragment;
      FrameLayout locationMapFragment = ViewBindings.findChildViewById(rootView, id);
      if (locationMapFragment == null) {
        break missingId;
      }

      id = R.id.notes_input;
      // Worked example: if notes_input is absent, every earlier lookup has succeeded and id equals
      // R.id.notes_input. The message is then "Missing required view with ID: " followed by a name
      // of the form package:id/notes_input.
      TextInputEditText notesInput = ViewBindings.findChildViewById(rootView, id);
      if (notesInput == null) {
        break missingId;
      }

      id = R.id.notes_input_layout;
      TextInputLayout notesInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (notesInputLayout == null) {
        break missingId;
      }

      id = R.id.options_layout;
      TextInputLayout optionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = R.id.options_value_input;
      TextInputEditText optionsValueInput = ViewBindings.findChildViewById(rootView, id);
      if (optionsValueInput == null) {
        break missingId;
      }

      id = R.id.pencil_icon;
      ImageView pencilIcon = ViewBindings.findChildViewById(rootView, id);
      if (pencilIcon == null) {
        break missingId;
      }

      id = R.id.photos_recycler_view;
      RecyclerView photosRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (photosRecyclerView == null) {
        break missingId;
      }

      id = R.id.save_and_add_another_button;
      Button saveAndAddAnotherButton = ViewBindings.findChildViewById(rootView, id);
      if (saveAndAddAnotherButton == null) {
        break missingId;
      }

      id = R.id.save_button;
      // saveButton is a LinearLayout, not a Button. Its label is the separate saveButtonText view
      // found next.
      LinearLayout saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.save_button_text;
      TextView saveButtonText = ViewBindings.findChildViewById(rootView, id);
      if (saveButtonText == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.show_location_switch;
      // Lookups after a failure never run, so only the first missing id is reported even when
      // several are absent.
      SwitchMaterial showLocationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showLocationSwitch == null) {
        break missingId;
      }

      id = R.id.show_location_switch_layout;
      LinearLayout showLocationSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (showLocationSwitchLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextViewRegular title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.value_input;
      TextInputEditText valueInput = ViewBindings.findChildViewById(rootView, id);
      if (valueInput == null) {
        break missingId;
      }

      // Reached only when all 32 lookups succeeded. The root arrives twice: once as rootView and
      // once as the coordinatorLayout local.
      return new ActivityActivityDetailBinding((CoordinatorLayout) rootView, activityDate,
          activityStateLabel, addLocation, addLocationButton, addPhotoButton, addPhotoButtons,
          addPhotoFromLibraryButton, attachmentsList, basalActivitiesCounter, basalCoverLayout,
          coordinatorLayout, dateLayout, divideButton, divideResult, divideResultLayout,
          inlineOptionsList, layoutDecimal, locationMapFragment, notesInput, notesInputLayout,
          optionsLayout, optionsValueInput, pencilIcon, photosRecyclerView, saveAndAddAnotherButton,
          saveButton, saveButtonText, scrollView, showLocationSwitch, showLocationSwitchLayout,
          title, toolbar, valueInput);
    }
    // Runs only after a break. getResourceName turns the numeric id into its package:type/entry
    // name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

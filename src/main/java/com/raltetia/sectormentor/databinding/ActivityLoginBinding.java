/*
 * Turns one inflated activity_login tree into eleven typed, final view references. inflate
 * produces the tree detached, adds it to a parent only on request, and hands the root to bind.
 * bind resolves ten children by id, reuses the root for relativeLayout, and only then calls the
 * private constructor. A binding is therefore either complete or never created, and relativeLayout
 * and getRoot() always return the same object.
 */
package com.raltetia.sectormentor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.widgets.texview.TextViewRegular;

/**
 * View binding for activity_login. Login screen: user and password fields, each with a clear
 * button, the login button and the links to settings and the password reset page. The root carries
 * the id relative_layout.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClearTxtPassword;

  /**
   * The two clear buttons are separate ImageButtons; nothing here links either one to its text
   * field.
   */
  @NonNull
  public final ImageButton btnClearTxtUser;

  @NonNull
  public final MaterialButton buttonLogin;

  @NonNull
  public final TextInputEditText editTextPassword;

  @NonNull
  public final TextInputEditText editTextUser;

  @NonNull
  public final TextViewRegular forgotPassword;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final TextInputLayout textInputLayoutPassword;

  @NonNull
  public final TextInputLayout textInputLayoutUser;

  /**
   * The constructor is private, so every instance comes from bind with all eleven views non-null.
   */
  private ActivityLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnClearTxtPassword, @NonNull ImageButton btnClearTxtUser,
      @NonNull MaterialButton buttonLogin, @NonNull TextInputEditText editTextPassword,
      @NonNull TextInputEditText editTextUser, @NonNull TextViewRegular forgotPassword,
      @NonNull ImageView logo, @NonNull RelativeLayout relativeLayout, @NonNull ImageView settings,
      @NonNull TextInputLayout textInputLayoutPassword,
      @NonNull TextInputLayout textInputLayoutUser) {
    this.rootView = rootView;
    this.btnClearTxtPassword = btnClearTxtPassword;
    this.btnClearTxtUser = btnClearTxtUser;
    this.buttonLogin = buttonLogin;
    this.editTextPassword = editTextPassword;
    this.editTextUser = editTextUser;
    this.forgotPassword = forgotPassword;
    this.logo = logo;
    this.relativeLayout = relativeLayout;
    this.settings = settings;
    this.textInputLayoutPassword = textInputLayoutPassword;
    this.textInputLayoutUser = textInputLayoutUser;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it here, and only when
    // attachToParent is true, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first missing view; id then names that view in
    // the error.
    missingId: {
      // The ids are tried in alphabetical order, so when several are missing the error names the
      // first in that order; btn_clear_txt_password comes before all the others.
      id = R.id.btn_clear_txt_password;
      ImageButton btnClearTxtPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnClearTxtPassword == null) {
        break missingId;
      }

      id = R.id.btn_clear_txt_user;
      ImageButton btnClearTxtUser = ViewBindings.findChildViewById(rootView, id);
      if (btnClearTxtUser == null) {
        break missingId;
      }

      id = R.id.button_login;
      MaterialButton buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.edit_text_password;
      // editTextPassword and textInputLayoutPassword are found separately, and bind does not check
      // that the edit text sits inside its input layout.
      TextInputEditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.edit_text_user;
      TextInputEditText editTextUser = ViewBindings.findChildViewById(rootView, id);
      if (editTextUser == null) {
        break missingId;
      }

      id = R.id.forgot_password;
      // The view with id forgot_password must be a TextViewRegular or a subclass, or this
      // assignment throws ClassCastException.
      TextViewRegular forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.logo;
      // Every lookup is required, so an absent logo fails the bind just as a missing login button
      // would.
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // relativeLayout is the root itself (it carries the id relative_layout), so it is cast rather
      // than found.
      RelativeLayout relativeLayout = (RelativeLayout) rootView;

      id = R.id.settings;
      // settings is held as an ImageView, so a view of another class with this id fails here.
      ImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.text_input_layout_password;
      TextInputLayout textInputLayoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPassword == null) {
        break missingId;
      }

      id = R.id.text_input_layout_user;
      TextInputLayout textInputLayoutUser = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutUser == null) {
        break missingId;
      }

      return new ActivityLoginBinding((RelativeLayout) rootView, btnClearTxtPassword,
          btnClearTxtUser, buttonLogin, editTextPassword, editTextUser, forgotPassword, logo,
          relativeLayout, settings, textInputLayoutPassword, textInputLayoutUser);
    }
    // Throws instead of returning null, so a returned binding never holds a null view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

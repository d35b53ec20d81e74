/*
 * Binds the enterprise login form layout to typed fields. Either inflate overload expands
 * R.layout.activity_speechexec_enterprise_login and passes the root to bind. bind fetches
 * twenty-two child views by id in alphabetical field order and hands them to the private
 * constructor. Six TextInputEditText fields and six TextInputLayout fields share name stems, and
 * each is looked up directly under the root. If any lookup returns null, bind throws a
 * NullPointerException naming that id, and no instance is created.
 */
package com.philips.dictation.speechlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.philips.dictation.speechlive.R;

public final class ActivitySpeechexecEnterpriseLoginBinding implements ViewBinding {
  /**
   * The view passed to bind, kept private and returned by getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  /**
   * Typed as MaterialButton, so the view at R.id.btn_login must be that class or a subclass for
   * bind to succeed.
   */
  @NonNull
  public final MaterialButton btnLogin;

  /**
   * The et fields reference the edit views directly; none is reached through its matching tf
   * layout in this class.
   */
  @NonNull
  public final TextInputEditText etApiUrl;

  @NonNull
  public final TextInputEditText etAuthorityUrl;

  @NonNull
  public final TextInputEditText etClientId;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etRedirectUrl;

  @NonNull
  public final TextInputEditText etUsername;

  @NonNull
  public final ScrollView formScrollview;

  /**
   * imgLogo is typed TextView, so the view at R.id.img_logo must be a TextView or subclass for
   * bind to succeed.
   */
  @NonNull
  public final TextView imgLogo;

  @NonNull
  public final ImageView ivUrlInfo;

  @NonNull
  public final ImageView ivUsernameInfo;

  @NonNull
  public final TextView textView2;

  /**
   * The tf fields are separate references to the TextInputLayout views. Nothing in this class
   * links a tf field to the et field with the same stem.
   */
  @NonNull
  public final TextInputLayout tfApiUrl;

  @NonNull
  public final TextInputLayout tfAuthorityUrl;

  @NonNull
  public final TextInputLayout tfClientId;

  @NonNull
  public final TextInputLayout tfPassword;

  @NonNull
  public final TextInputLayout tfRedirectUrl;

  @NonNull
  public final TextInputLayout tfUsername;

  /**
   * tvUrlError and tvUsernameError are bound like every other TextView here; their visibility and
   * text are left to the code that holds this binding.
   */
  @NonNull
  public final TextView tvUrlError;

  @NonNull
  public final TextView tvUsernameError;

  /**
   * Typed as SwitchMaterial, so the view at R.id.use_app_proxy_toggle must be that class or a
   * subclass.
   */
  @NonNull
  public final SwitchMaterial useAppProxyToggle;

  /**
   * Only bind calls this private constructor, after every lookup has succeeded; it stores the
   * references as given.
   */
  private ActivitySpeechexecEnterpriseLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnBack, @NonNull MaterialButton btnLogin,
      @NonNull TextInputEditText etApiUrl, @NonNull TextInputEditText etAuthorityUrl,
      @NonNull TextInputEditText etClientId, @NonNull TextInputEditText etPassword,
      @NonNull TextInputEditText etRedirectUrl, @NonNull TextInputEditText etUsername,
      @NonNull ScrollView formScrollview, @NonNull TextView imgLogo, @NonNull ImageView ivUrlInfo,
      @NonNull ImageView ivUsernameInfo, @NonNull TextView textView2,
      @NonNull TextInputLayout tfApiUrl, @NonNull TextInputLayout tfAuthorityUrl,
      @NonNull TextInputLayout tfClientId, @NonNull TextInputLayout tfPassword,
      @NonNull TextInputLayout tfRedirectUrl, @NonNull TextInputLayout tfUsername,
      @NonNull TextView tvUrlError, @NonNull TextView tvUsernameError,
      @NonNull SwitchMaterial useAppProxyToggle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLogin = btnLogin;
    this.etApiUrl = etApiUrl;
    this.etAuthorityUrl = etAuthorityUrl;
    this.etClientId = etClientId;
    this.etPassword = etPassword;
    this.etRedirectUrl = etRedirectUrl;
    this.etUsername = etUsername;
    this.formScrollview = formScrollview;
    this.imgLogo = imgLogo;
    this.ivUrlInfo = ivUrlInfo;
    this.ivUsernameInfo = ivUsernameInfo;
    this.textView2 = textView2;
    this.tfApiUrl = tfApiUrl;
    this.tfAuthorityUrl = tfAuthorityUrl;
    this.tfClientId = tfClientId;
    this.tfPassword = tfPassword;
    this.tfRedirectUrl = tfRedirectUrl;
    this.tfUsername = tfUsername;
    this.tvUrlError = tvUrlError;
    this.tvUsernameError = tvUsernameError;
    this.useAppProxyToggle = useAppProxyToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpeechexecEnterpriseLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach the returned root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpeechexecEnterpriseLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout params. Attaching by hand keeps bind working
    // on the new root, and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_speechexec_enterprise_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpeechexecEnterpriseLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_back;
      // Lookups run in alphabetical field order, and the first null stops the chain. A view of the
      // wrong class at any id throws ClassCastException at its assignment instead of taking the
      // missing-id path.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_login;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.et_api_url;
      TextInputEditText etApiUrl = ViewBindings.findChildViewById(rootView, id);
      if (etApiUrl == null) {
        break missingId;
      }

      id = R.id.et_authority_url;
      TextInputEditText etAuthorityUrl = ViewBindings.findChildViewById(rootView, id);
      if (etAuthorityUrl == null) {
        break missingId;
      }

      id = R.id.et_client_id;
      TextInputEditText etClientId = ViewBindings.findChildViewById(rootView, id);
      if (etClientId == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_redirect_url;
      TextInputEditText etRedirectUrl = ViewBindings.findChildViewById(rootView, id);
      if (etRedirectUrl == null) {
        break missingId;
      }

      id = R.id.et_username;
      TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.form_scrollview;
      ScrollView formScrollview = ViewBindings.findChildViewById(rootView, id);
      if (formScrollview == null) {
        break missingId;
      }

      id = R.id.img_logo;
      TextView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.ivUrlInfo;
      ImageView ivUrlInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivUrlInfo == null) {
        break missingId;
      }

      id = R.id.ivUsernameInfo;
      ImageView ivUsernameInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivUsernameInfo == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tf_api_url;
      TextInputLayout tfApiUrl = ViewBindings.findChildViewById(rootView, id);
      if (tfApiUrl == null) {
        break missingId;
      }

      id = R.id.tf_authority_url;
      TextInputLayout tfAuthorityUrl = ViewBindings.findChildViewById(rootView, id);
      if (tfAuthorityUrl == null) {
        break missingId;
      }

      id = R.id.tf_client_id;
      TextInputLayout tfClientId = ViewBindings.findChildViewById(rootView, id);
      if (tfClientId == null) {
        break missingId;
      }

      id = R.id.tf_password;
      TextInputLayout tfPassword = ViewBindings.findChildViewById(rootView, id);
      if (tfPassword == null) {
        break missingId;
      }

      id = R.id.tf_redirect_url;
      TextInputLayout tfRedirectUrl = ViewBindings.findChildViewById(rootView, id);
      if (tfRedirectUrl == null) {
        break missingId;
      }

      id = R.id.tf_username;
      TextInputLayout tfUsername = ViewBindings.findChildViewById(rootView, id);
      if (tfUsername == null) {
        break missingId;
      }

      id = R.id.tvUrlError;
      TextView tvUrlError = ViewBindings.findChildViewById(rootView, id);
      if (tvUrlError == null) {
        break missingId;
      }

      id = R.id.tvUsernameError;
      TextView tvUsernameError = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameError == null) {
        break missingId;
      }

      id = R.id.use_app_proxy_toggle;
      SwitchMaterial useAppProxyToggle = ViewBindings.findChildViewById(rootView, id);
      if (useAppProxyToggle == null) {
        break missingId;
      }

      // The argument order must match the constructor parameters exactly. The six
      // TextInputEditText and six TextInputLayout arguments sit side by side with identical types,
      // so a swap would compile and silently cross-wire the fields.
      return new ActivitySpeechexecEnterpriseLoginBinding((ConstraintLayout) rootView, btnBack,
          btnLogin, etApiUrl, etAuthorityUrl, etClientId, etPassword, etRedirectUrl, etUsername,
          formScrollview, imgLogo, ivUrlInfo, ivUsernameInfo, textView2, tfApiUrl, tfAuthorityUrl,
          tfClientId, tfPassword, tfRedirectUrl, tfUsername, tvUrlError, tvUsernameError,
          useAppProxyToggle);
    }
    // For example, if only tf_password is missing, sixteen lookups succeed, id holds
    // R.id.tf_password, and getResourceName gives a name of the form package:id/tf_password for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

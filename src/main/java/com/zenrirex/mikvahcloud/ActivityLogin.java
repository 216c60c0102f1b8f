/*
 * Login screen. On create it clears the stored current user, fetches a push token and shows any
 * error passed in the "fromError" extra as a snackbar. Go sends the email, password, the app's
 * unique id, device details and the platform string to the login API. On success the token is
 * saved and ActivityMain starts in a fresh task, carrying a "needs_merge" flag taken from the
 * response. The forgot-password dialog calls back into onSubmit, which posts the email and shows
 * the server's message. Each network call shows the loading overlay and hides it in both
 * callbacks.
 */
package com.zenrirex.mikvahcloud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import util.BrowserUtils;
import util.DimenUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.zenrirex.mikvahcloud.fcm.MyFirebaseMessagingService;
import com.zenrirex.widget.UnderlineButton;

import model.LoginResponse;

import framework.ModuleActivity;
import api.ApiCallback;
import api.ApiClient;
import api.ApiError;

import apimodel.ErrorBody;

public class ActivityLogin extends AppActivity implements DialogForgotPassword.OnSubmitListener {

    @NonNull
    @Override
    public String getScreenName() {
        return "ActivityLogin";
    }

    @BindView(R.id.coordinatorLayout) CoordinatorLayout coordinatorLayout;
    @BindView(R.id.etEmail) TextInputEditText etEmail;
    @BindView(R.id.etPassword) TextInputEditText etPassword;
    @BindView(R.id.btnForgot) UnderlineButton btnForgot;
    @BindView(R.id.btnGo) Button btnGo;
    @BindView(R.id.btnRegister) UnderlineButton btnRegister;
    @BindView(R.id.btnMikvahSignup) UnderlineButton btnMikvahSignup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        this.setSupportActionBar(toolbar);
        this.setTitle(this.getString(R.string.login));

        this.setupViews();

        // The current user is cleared each time this screen is created, so no previous user stays
        // stored while the login form is shown.
        getApp().getPrefs().currentUser.set(null);

        MyFirebaseMessagingService.fetchToken(this);

        String errorString = this.getErrorFromIntent();
        if(!TextUtils.isEmpty(errorString)) {
            Snackbar.make(coordinatorLayout, errorString, Snackbar.LENGTH_SHORT).show();
        }

    }

    @OnClick
    void onGoClicked() {
        // While the overlay is visible, isBusy reports true until one of the callbacks hides it.
        this.showLoading();

        String uniqueId = this.getApp().getUniqueId();
        String device = Build.MODEL;
        String model = Build.BRAND;

        ApiClient.get(this).login(
                etEmail.getText().toString(),
                etPassword.getText().toString(),
                uniqueId,
                device,
                model,
                "android"
        ).enqueue(new ApiCallback<LoginResponse>(this) {
            @Override
            protected void onError(ApiError error) {
                hideLoading();
                error.show(getRootLayout());
            }

            @Override
            protected void onSuccess(LoginResponse model) {
                hideLoading();
                // The token is stored before ActivityMain is started, so it is in place when that
                // screen is created.
                getApp().saveToken(model);

                Intent intent = new ModuleActivity.IntentBuilder().build(getActivity(), ActivityMain.class);
                // DimenUtils.toBoolean converts the response's needsMerge value. ActivityMain
                // reads this extra once to decide whether its home fragment starts in loading
                // state.
                intent.putExtra("needs_merge", DimenUtils.toBoolean(model.needsMerge));
                // NEW_TASK together with CLEAR_TASK removes this login screen and everything
                // beneath it, so Back from the main screen does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @OnClick
    void onRegisterClicked() {
        startActivity(new ModuleActivity.IntentBuilder().build(getActivity(), ActivityRegister.class));
    }

    @OnClick
    void onMikvahSignupClicked() {
        BrowserUtils.openUrl(this, "https://www.signup-portal.example/user/new-venue");
    }

    @OnClick
    void onForgotClicked() {
        // This activity is the submit listener, so the entered email arrives in onSubmit.
        new DialogForgotPassword()
                .setOnSubmitListener(this)
                .show(this);
    }

    @Override
    public void onSubmit(String email) {
        this.showLoading();
        ApiClient.get(this).forgotPassword(email)
                .enqueue(new ApiCallback<ErrorBody>(this) {
            @Override
            protected void onError(ApiError error) {
                hideLoading();
                error.show(getRootLayout());
            }

            @Override
            protected void onSuccess(ErrorBody model) {
                hideLoading();
                // The success body is read as an ErrorBody, and the text shown is its message
                // field rather than a fixed string.
                Snackbar.make(coordinatorLayout, model.message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private String getErrorFromIntent() {
        // Returns null when there is no intent or no "fromError" extra. onCreate treats null and
        // an empty string alike through TextUtils.isEmpty.
        return getIntent() == null ? null : getIntent().getStringExtra("fromError");
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() { }
}

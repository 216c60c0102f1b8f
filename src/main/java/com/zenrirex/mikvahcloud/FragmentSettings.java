package com.zenrirex.mikvahcloud;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.transition.Slide;

import utils.DimenUtils;

import butterknife.BindView;

import rows.LayoutRow;

import com.google.gson.JsonElement;
import com.zenrirex.widget.FormLayout;

import json.JsonUtils;

import model.Account;

import api.ApiCallback;
import api.ApiClient;
import api.ApiError;
import api.ApiService;

import response.CheckInResponse;
import response.MessageResponse;

import app.form.FormBuilder;
import app.form.LabeledSection;
import app.form.SwitchRow;

/**
 * Shows the account form with profile fields, phone verification, password change, privacy
 * switches and logout.
 */
public class FragmentSettings extends AppFragment implements DialogChangePassword.PasswordChangeListener, DialogVerifyPhone.OnCodeEnteredListener {

    @BindView
    FormLayout formLayout;

    @BindView
    CoordinatorLayout coordinatorLayout;

    @BindView
    ContentLoadingProgressBar contentLoading;

    private Account account;

    private SwitchRow toggleItem;
    private boolean updatingToggle;

    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        // The account arrives as JSON in the arguments; when it is null, setupViews fetches it
        // from the server instead.
        this.account = JsonUtils.fromJson(Account.class, args.getString("account"));
        // Arguments are cleared once parsed, so the serialized account is not kept in the
        // fragment's arguments.
        args.clear();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState, com.zenrirex.app.managed.ManagedFragment.Extras extras) {
        super.setupViews(savedInstanceState, extras);
        activity.setSupportActionBar(toolbar);

        if (this.account != null) {
            buildForm();
        } else {
            loadAccount();
        }
    }

    /**
     * Rebuilds the whole form from this.account; account must be non-null.
     */
    private void buildForm() {
        FormBuilder form = formLayout.getBuilder();
        // Clearing first lets buildForm run again after a reload without duplicating rows.
        form.clear();
        LabeledSection account = form.addSectionWithResId(R.string.account);
        account.setDividersVisible(false);
        form.addLabeledText()
                .setLabelRes(R.string.full_name)
                .setValue(this.account.name)
                .asReadOnly()
                .setEditable(false);

        form.addLabeledText()
                .setLabelRes(R.string.email)
                .setValue(this.account.email)
                .asReadOnly()
                .setEditable(false);

        form.addLabeledText()
                .setLabelRes(R.string.phone)
                .setValue(this.account.phone)
                .asReadOnly()
                .setEditable(false);

        form.addLabeledText()
                .setLabelRes(R.string.address)
                .setValue(this.account.address)
                .asReadOnly()
                .setEditable(false);

        // The verify-phone button appears only when the account has a non-empty phoneVerification
        // value.
        if (DimenUtils.isNotEmpty(this.account.phoneVerification)) {
            form.addBorderlessButton()
                    .setTextRes(R.string.verify_phone)
                    .setOnClickListener(this::onPhoneOptionClicked);
        }

        form.addBorderlessButton()
                .setTextRes(R.string.edit)
                .setOnClickListener(v -> {
                    openFragment(FragmentEditAccount.newInstance(this.account));
                });

        form.addBorderlessButton()
                .setTextRes(R.string.change_password)
                .setOnClickListener(v -> {
                    new DialogChangePassword()
                            .setListener(this)
                            .show(activity);
                });


        form.addUnlabeledSection().setDividersVisible(false);
        form.addLabeledText()
                .setClickable(true)
                .setLabelRes(R.string.payment_methods)
                .asLink()
                .setOnClickListener(v -> openFragment(FragmentPaymentSources.newInstance()));

        // The switch is on only when account.privacy is exactly 1; any other value shows it off.
        this.toggleItem = form.addSwitch()
                .setLabelRes(R.string.show_appointments)
                .setChecked(this.account.privacy == 1)
                .setOnCheckedChangeListener((buttonView, isChecked) -> updatePrivacyToggle());

        // This switch changes only a local session preference and makes no server call.
        form.addSwitch()
                .setLabelRes(R.string.collect_app_data)
                .setDescription(getString(R.string.disclaimer_offer_app_data))
                .setChecked(getApp().getSession().preferences.isPrivacyEnabled())
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getApp().getSession().preferences.setPrivacyEnabled(isChecked);
                });


        form.endSection();

        form.addRow(new LayoutRow(R.layout.layout_row_logout))
                .setTextRes(R.string.logout)
                .setOnClickListener(v -> {
                    logout();
                });
    }

    /**
     * Used when the account fails to load, so the user can still log out from an otherwise empty
     * form.
     */
    private void addLogoutItem() {
        FormBuilder builder = formLayout.getBuilder();
        builder.addRow(new LayoutRow(R.layout.layout_row_logout))
                .setTextRes(R.string.logout)
                .setOnClickListener(v -> {
                    logout();
                });
    }

    private void onPhoneOptionClicked(View button) {
        choosePhoneOption();
    }

    private void loadAccount() {
        // loadAccount runs from setupViews and again after a verified phone; buildForm clears the
        // old form on success.
        this.contentLoading.show();
        ApiService client = ApiClient.from(activity);

        client.getAccount().enqueue(new ApiCallback<Account>(this) {
            @Override
            protected void onSuccess(Account account) {
                beginTransition(coordinatorLayout, new Slide());
                contentLoading.hide();
                FragmentSettings.this.account = account;
                buildForm();
            }

            @Override
            protected void onFailure(ApiError apiError) {
                contentLoading.hide();
                apiError.showError(activity);
                addLogoutItem();
            }
        });
    }

    /**
     * Login is started before this activity finishes, so the user lands on the login screen.
     */
    private void logout() {
        getApp().startLogin(activity);
        activity.finish();
    }

    /**
     * Phone verification runs in three server steps: fetch options, send a code for the chosen
     * option, then submit the entered code.
     */
    private void choosePhoneOption() {
        activity.showLoading();

        ApiService client = ApiClient.from(activity);

        client.getPhoneOptions().enqueue(new ApiCallback<MessageResponse>(this) {
            @Override
            protected void onSuccess(MessageResponse messageResponse) {
                activity.hideLoading();
                DialogSelectPhoneOption dialog = new DialogSelectPhoneOption();
                dialog
                        .setContent(messageResponse.title, (TextUtils.isEmpty(messageResponse.body) ? "" : messageResponse.body) + "\n\n" + activity.getString(R.string.msg_text_home_by_default))
                        .setOnOptionSelectedListener(option -> verifyPhone(option))
                        .show(activity);
            }

            @Override
            protected void onFailure(ApiError apiError) {
                activity.hideLoading();
                apiError.showError(activity);
            }

            private void verifyPhone(String option) {
                startPhoneVerification(option);
            }
        });
    }

    private void startPhoneVerification(String option) {
        activity.showLoading();

        ApiService client = ApiClient.from(activity);

        client.sendVerificationCode(option).enqueue(new ApiCallback<MessageResponse>(this) {
            @Override
            protected void onSuccess(MessageResponse messageResponse) {
                activity.hideLoading();
                new DialogVerifyPhone()
                        .setTitle(messageResponse.title)
                        .setOnCodeEnteredListener(FragmentSettings.this)
                        .show(FragmentSettings.this);
            }

            @Override
            protected void onFailure(ApiError apiError) {
                activity.hideLoading();
                apiError.showError(activity);
            }
        });
    }

    @Override
    public void onCodeEntered(String verificationCode) {
        activity.showLoading();

        ApiService client = ApiClient.from(activity);

        client.submitCode(verificationCode).enqueue(new ApiCallback<JsonElement>(this) {
            @Override
            protected void onSuccess(JsonElement jsonElement) {
                activity.hideLoading();
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.phone_verified)
                        .setMessage(R.string.your_phone_number_has_been_verified_successfully_)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                // The account is reloaded so the form reflects the verified phone and drops the
                // verify button if phoneVerification is now empty.
                loadAccount();
            }

            @Override
            protected void onFailure(ApiError apiError) {
                activity.hideLoading();
                apiError.showError(activity);
            }
        });
    }

    @Override
    public void onPasswordChanged(String oldPassword, String newPassword) {
        activity.showLoading();
        ApiService client = ApiClient.from(activity);

        client.changePassword(oldPassword, newPassword).enqueue(new ApiCallback<CheckInResponse>(this) {
            @Override
            protected void onSuccess(CheckInResponse checkInResponse) {
                activity.hideLoading();
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.password_has_been_changed)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();

            }

            @Override
            protected void onFailure(ApiError apiError) {
                activity.hideLoading();
                apiError.showError(activity);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public static FragmentSettings newInstance() {
        return new FragmentSettings();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Nullable
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings);
    }

    @NonNull
    @Override
    public String getFragmentTag() {
        return "FragmentSettings";
    }

    /**
     * Sends the privacy switch state to the server and puts the switch back if the request fails.
     */
    private void updatePrivacyToggle() {
        // ignore the change made when reverting the switch after a failed update
        if (updatingToggle) {
            return;
        }

        // The old value is captured before the request so a failure can restore the switch to it.
        boolean privacy = this.account.privacy == 1;
        int newPrivacy = toggleItem.isChecked() ? 1 : 0;
        activity.showLoading();
        ApiService client = ApiClient.from(activity);

        client.updatePrivacy(0, newPrivacy).enqueue(new ApiCallback<CheckInResponse>(this) {
            @Override
            protected void onSuccess(CheckInResponse checkInResponse) {
                activity.hideLoading();
                // The local account changes only after the server accepts the new value.
                account.privacy = newPrivacy;
            }

            @Override
            protected void onFailure(ApiError apiError) {
                activity.hideLoading();
                // setChecked fires the change listener, which calls back into this method; the
                // flag makes that call return at once instead of sending a second request.
                updatingToggle = true;
                toggleItem.setChecked(privacy);
                updatingToggle = false;
                apiError.showError(activity);
            }
        });
    }
}

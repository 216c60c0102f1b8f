/*
 * Shows the signed-in account as a settings form and runs the account actions behind it: phone
 * verification, password change, an appointment-visibility switch, a local data-collection switch
 * and logout. buildForm draws the form from the account field, which comes from the arguments or
 * else from loadAccount's server request. Phone verification is a chain: choosePhoneOption fetches
 * the choices, startPhoneVerification sends a code for the chosen one, the code dialog calls
 * onCodeEntered, and a verified code reloads the account. Each of these server calls shows the
 * activity's loading indicator and hides it on both success and error.
 */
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

import util.DimenUtils;

import butterknife.BindView;

import rows.LayoutRow;

import com.google.gson.JsonElement;
import com.zenrirex.widget.FormLayout;

import json.Bundles;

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

public class FragmentSettings extends AppFragment implements DialogChangePassword.PasswordChangeListener, DialogVerifyPhone.OnCodeEnteredListener {

    @BindView(R.id.formLayout)
    FormLayout formLayout;

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.contentLoading)
    ContentLoadingProgressBar contentLoading;

    /**
     * Every value in the form comes from here. buildForm reads it without a null check, so it must
     * be set before that call.
     */
    private Account account;

    /**
     * The appointment-visibility switch, kept so its state can be read and set back after the
     * server replies.
     */
    private SwitchRow toggleItem;
    /**
     * True only while code is setting the switch back, so its change listener does not send
     * another update.
     */
    private boolean updatingToggle;

    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        // The account arrives as JSON in the arguments; when it is null, onInitLayout fetches it
        // from the server instead.
        this.account = Bundles.read(Account.class, args.getString("account"));
        // Once cleared, any later read of these arguments finds no account.
        args.clear();
    }

    @Override
    protected void onInitLayout(Bundle savedInstanceState, com.zenrirex.app.managed.ManagedFragment.ViewState state) {
        super.onInitLayout(savedInstanceState, state);
        activity.setSupportActionBar(toolbar);

        // Arguments that carry an account draw the form at once; without one, the account is
        // fetched first.
        if (this.account != null) {
            buildForm();
        } else {
            loadAccount();
        }
    }

    private void buildForm() {
        FormBuilder form = formLayout.getBuilder();
        // Clearing first lets buildForm run again after a reload without duplicating rows.
        form.clear();
        LabeledSection accountSection = form.addSectionWithResId(R.string.account);
        accountSection.setDividersVisible(false);
        form.addLabeledText()
                .setLabelRes(R.string.full_name)
                .setContent(this.account.name);

        form.addLabeledText()
                .setLabelRes(R.string.email)
                .setContent(this.account.email);

        form.addLabeledText()
                .setLabelRes(R.string.phone)
                .setContent(this.account.phone);

        form.addLabeledText()
                .setLabelRes(R.string.address)
                .setContent(this.account.address);

        // The verify button appears only while the account has a non-empty phoneVerification
        // value.
        if (DimenUtils.isNotEmpty(this.account.phoneVerification)) {
            form.addBorderlessButton()
                    .setText(R.string.verify_phone)
                    .setOnClickListener(this::onPhoneOptionClicked);
        }

        form.addBorderlessButton()
                .setText(R.string.edit)
                .setOnClickListener(v -> {
                    pushFragment(FragmentEditAccount.newInstance(this.account));
                });

        form.addBorderlessButton()
                .setText(R.string.change_password)
                .setOnClickListener(v -> {
                    new DialogChangePassword()
                            .setListener(this)
                            .show(activity);
                });


        form.addUnlabeledSection().setDividersVisible(false);
        form.addLabeledText()
                .setClickableLocked(true)
                .setLabelRes(R.string.payment_methods)
                .setChevronVisible(true)
                .setOnClickListener(v -> pushFragment(FragmentPaymentSources.newInstance()));

        // A privacy value of 1 shows the switch on; any other value shows it off. Every change of
        // the switch, including one made by code, goes through updatePrivacyToggle.
        this.toggleItem = form.addSwitch()
                .setLabelRes(R.string.show_appointments)
                .setChecked(this.account.privacy == 1)
                .setOnCheckedChangeListener((buttonView, isChecked) -> updatePrivacyToggle());

        // This switch writes only to the local session preferences and sends no request.
        form.addSwitch()
                .setLabelRes(R.string.collect_app_data)
                .setDescription(getString(R.string.disclaimer_offer_app_data))
                .setChecked(getApp().getSession().preferences.isPrivacyEnabled())
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getApp().getSession().preferences.setPrivacyEnabled(isChecked);
                });


        form.endSection();

        // The logout row is added after the last section is closed, so it sits outside every
        // section.
        form.addRow(new LayoutRow(R.layout.layout_row_logout))
                .setTextRes(R.string.logout)
                .setOnClickListener(v -> {
                    logout();
                });
    }

    /**
     * Used only when the account could not be loaded, so the screen still offers logout.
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
        // loadAccount runs from onInitLayout and again after a verified phone; buildForm clears the
        // old form on success.
        this.contentLoading.show();
        ApiService client = ApiClient.get(activity);

        client.getAccount().enqueue(new ApiCallback<Account>(this) {
            @Override
            protected void onSuccess(Account account) {
                beginTransition(coordinatorLayout, new Slide());
                contentLoading.hide();
                // The fetched account replaces the field before buildForm reads it.
                FragmentSettings.this.account = account;
                buildForm();
            }

            @Override
            protected void onError(ApiError apiError) {
                contentLoading.hide();
                apiError.show(activity);
                // A form built before already has its logout row.
                if (account == null) {
                    addLogoutItem();
                }
            }
        });
    }

    /**
     * Starts the login flow and finishes this activity, so back navigation does not return to
     * these settings.
     */
    private void logout() {
        getApp().startLogin(activity);
        activity.finish();
    }

    private void choosePhoneOption() {
        activity.showLoading();

        ApiService client = ApiClient.get(activity);

        client.getPhoneOptions().enqueue(new ApiCallback<MessageResponse>(this) {
            @Override
            protected void onSuccess(MessageResponse messageResponse) {
                activity.hideLoading();
                DialogSelectPhoneOption dialog = new DialogSelectPhoneOption();
                // An empty or null body becomes "", so the text then opens with two line breaks
                // before the default-home note. A body of "Pick a line" gives "Pick a line", a
                // blank line, then that note.
                dialog
                        .setContent(messageResponse.title, (TextUtils.isEmpty(messageResponse.body) ? "" : messageResponse.body) + "\n\n" + activity.getString(R.string.msg_text_home_by_default))
                        .setOnOptionSelectedListener(option -> verifyPhone(option))
                        .show(activity);
            }

            @Override
            protected void onError(ApiError apiError) {
                activity.hideLoading();
                apiError.show(activity);
            }

            private void verifyPhone(String option) {
                startPhoneVerification(option);
            }
        });
    }

    private void startPhoneVerification(String option) {
        activity.showLoading();

        ApiService client = ApiClient.get(activity);

        client.sendVerificationCode(option).enqueue(new ApiCallback<MessageResponse>(this) {
            @Override
            protected void onSuccess(MessageResponse messageResponse) {
                activity.hideLoading();
                // The dialog reports the typed code back to this fragment through onCodeEntered.
                new DialogVerifyPhone()
                        .setTitle(messageResponse.title)
                        .setOnCodeEnteredListener(FragmentSettings.this)
                        .show(FragmentSettings.this);
            }

            @Override
            protected void onError(ApiError apiError) {
                activity.hideLoading();
                apiError.show(activity);
            }
        });
    }

    @Override
    public void onCodeEntered(String verificationCode) {
        activity.showLoading();

        ApiService client = ApiClient.get(activity);

        client.submitCode(verificationCode).enqueue(new ApiCallback<JsonElement>(this) {
            @Override
            protected void onSuccess(JsonElement jsonElement) {
                activity.hideLoading();
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.phone_verified)
                        .setMessage(R.string.your_phone_number_has_been_verified_successfully_)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                // Reloads the account so the form is rebuilt from the server's data after
                // verification.
                loadAccount();
            }

            @Override
            protected void onError(ApiError apiError) {
                activity.hideLoading();
                apiError.show(activity);
            }
        });
    }

    /**
     * Called by the change-password dialog, which collects both passwords; this sends them on
     * unchanged. Success only shows a confirmation, and the form is not rebuilt.
     */
    @Override
    public void onPasswordChanged(String oldPassword, String newPassword) {
        activity.showLoading();
        ApiService client = ApiClient.get(activity);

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
            protected void onError(ApiError apiError) {
                activity.hideLoading();
                apiError.show(activity);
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
    public String getScreenName() {
        return "FragmentSettings";
    }

    private void updatePrivacyToggle() {
        // ignore the change made when reverting the switch after a failed update
        if (updatingToggle) {
            return;
        }

        // Both values are captured before the request, so the callbacks use the state at tap time.
        // With privacy 0 and the switch turned on, newPrivacy is 1: success stores 1, and failure
        // sets the switch back to off.
        boolean privacy = this.account.privacy == 1;
        int newPrivacy = toggleItem.isChecked() ? 1 : 0;
        activity.showLoading();
        ApiService client = ApiClient.get(activity);

        client.updatePrivacy(0, newPrivacy).enqueue(new ApiCallback<CheckInResponse>(this) {
            @Override
            protected void onSuccess(CheckInResponse checkInResponse) {
                activity.hideLoading();
                // Only the in-memory account is updated; the form is not rebuilt, since the switch
                // already shows the new state.
                account.privacy = newPrivacy;
            }

            @Override
            protected void onError(ApiError apiError) {
                activity.hideLoading();
                // setChecked fires the change listener again. The flag makes that call return at
                // once instead of sending the old value back to the server.
                updatingToggle = true;
                toggleItem.setChecked(privacy);
                updatingToggle = false;
                apiError.show(activity);
            }
        });
    }
}

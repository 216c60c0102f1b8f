/*
 * Registration screen built with a FormBuilder. An unlabeled section holds validated name, last
 * name, email, phone, password and confirm-password rows plus a terms switch that starts checked,
 * and a register button follows the section. The rows are kept in fields so the click handler can
 * read their values. Register proceeds only when every row validates, then sends the values with
 * device details to the register API. On success it saves the token and opens ActivityMain in a
 * new task, in the same way as login.
 */
package com.zenrirex.mikvahcloud;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import util.DimenUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrirex.widget.FormLayout;

import model.LoginResponse;

import api.ApiCallback;
import api.ApiClient;
import api.ApiError;

import app.form.ButtonRow;
import app.form.FormBuilder;
import app.form.ValidatedEditRow;
import app.form.SwitchRow;

import framework.ModuleActivity;

public class ActivityRegister extends AppActivity {

    @BindView(R.id.formLayout) FormLayout formLayout;

    private ValidatedEditRow nameInput;
    private ValidatedEditRow surnameInput;
    private ValidatedEditRow emailInput;
    private ValidatedEditRow phoneInput;

    private ValidatedEditRow passwordInput;
    private ValidatedEditRow confirmPasswordInput;

    private SwitchRow termsCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        this.setSupportActionBar(toolbar);
        // This must follow setSupportActionBar so there is an action bar to show the Up arrow.
        // Pressing the arrow goes back through AppActivity.onSupportNavigateUp.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.setTitle(this.getString(R.string.register));

        this.setupForm();
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "ActivityRegister";
    }

    private void setupForm() {
        final FormBuilder builder = formLayout.getBuilder();

        // The section's rows start below double spacing.
        builder.addUnlabeledSection().setContentPaddingTop(getResources().getDimensionPixelSize(R.dimen.space_double));

        // Every text row shares the same required-field message, and each builder type method sets
        // the kind of input.
        nameInput = builder.addValidatedEditText()
                .setHintRes(R.string.name)
                .nameInput()
                .setErrorMessage(this.getString(R.string.this_field_is_required));

        surnameInput = builder.addValidatedEditText()
                .setHintRes(R.string.last_name)
                .nameInput()
                .setErrorMessage(this.getString(R.string.this_field_is_required));

        emailInput = builder.addValidatedEditText()
                .setHintRes(R.string.email_address)
                .emailInput()
                .setErrorMessage(this.getString(R.string.this_field_is_required));

        phoneInput = builder.addValidatedEditText()
                .setHintRes(R.string.phone_number)
                .phoneInput()
                .setErrorMessage(this.getString(R.string.this_field_is_required));

        passwordInput = builder.addValidatedEditText()
                .setHintRes(R.string.password)
                .passwordToggle()
                .setErrorMessage(this.getString(R.string.this_field_is_required));

        confirmPasswordInput = builder.addValidatedEditText()
                .setHintRes(R.string.confirm_password)
                .passwordToggle()
                .setErrorMessage(this.getString(R.string.this_field_is_required))
                .setMatchesField(passwordInput, this.getString(R.string.passwords_don_t_match));

        termsCheckbox = builder.addSwitch()
                .setLabelRes(R.string.account_terms_label)
                .setChecked(true);

        // Closing the section makes the button row follow it instead of being placed inside it.
        builder.endSection();

        builder.addRow(new ButtonRow())
                .setText(R.string.register)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRegisterClicked();
                    }
                });
    }

    private void onRegisterClicked() {
        // If any row is invalid, the method returns before the overlay is shown or a request is
        // made.
        if(!formLayout.getBuilder().allValid()) {
            return;
        }

        this.showLoading();

        String uniqueId = this.getApp().getUniqueId();
        String device = Build.MODEL;
        String model = Build.BRAND;

        // The API takes positional arguments. The 0 after the confirm password is a fixed value,
        // and the terms switch is sent as 1 when checked and 0 otherwise.
        ApiClient.get(this).register(
                nameInput.getText(),
                surnameInput.getText(),
                emailInput.getText(),
                phoneInput.getText(),
                passwordInput.getText(),
                confirmPasswordInput.getText(),
                0,
                termsCheckbox.isChecked() ? 1 : 0,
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
                getApp().saveToken(model);

                Intent intent = new ModuleActivity.IntentBuilder().build(getActivity(), ActivityMain.class);
                // This is the same handoff as login: needs_merge from the response decides whether
                // ActivityMain's home fragment starts loading, and the task flags clear every
                // earlier screen from the back stack.
                intent.putExtra("needs_merge", DimenUtils.toBoolean(model.needsMerge));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}

/*
 * Shows an account-editing form prefilled from an Account passed in as a serialized string, and on
 * save sends the edited values to the API, returning the server's account as the fragment result.
 * readArguments decodes the account, and setUpForm later reads both it and formLayout, so both
 * must be set before onInitLayout runs. Each of the four validated rows is kept in a field so
 * onSaveClicked can read its text. Saving stops early if any row fails validation; otherwise a
 * loading overlay covers the request and is hidden in both callbacks.
 */
package com.zenrirex.mikvahcloud;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;

import com.zenrirex.app.managed.ManagedFragment;
import com.zenrirex.widget.FormLayout;

import app.form.ButtonRow;
import app.form.FormBuilder;
import app.form.ValidatedEditRow;

import json.Bundles;

import model.Account;

import api.ApiCallback;
import api.ApiClient;
import api.ApiError;

public class FragmentEditAccount extends AppFragment {
    /**
     * Account being edited; its fields supply each row's starting text.
     */
    private Account account;

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.formLayout)
    FormLayout formLayout;
    @BindView(R.id.contentLoading)
    ContentLoadingProgressBar contentLoading;

    /**
     * Row references are kept so onSaveClicked reads the user's current input rather than the
     * original account values.
     */
    private ValidatedEditRow nameRow;
    private ValidatedEditRow emailRow;
    private ValidatedEditRow phoneRow;
    private ValidatedEditRow addressRow;

    @Override
    protected void onInitLayout(Bundle savedInstance, ManagedFragment.ViewState state) {
        super.onInitLayout(savedInstance, state);
        activity.setSupportActionBar(toolbar);
        setUpForm();
    }

    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        // The "account" argument holds the string that newInstance built with Bundles.write,
        // decoded back into an Account here.
        account = Bundles.read(Account.class, args.getString("account"));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_account, container, false);
    }


    private void setUpForm() {
        FormBuilder form = formLayout.getBuilder();
        // Top padding for the first section comes from a dimension resource, and its dividers are
        // hidden.
        int spacing = getResources().getDimensionPixelSize(R.dimen.form_top_spacing);
        form.addUnlabeledSection().setContentPaddingTop(spacing).setDividersVisible(false);
        // Every row gets the same required-field message, shown when that row fails validation;
        // selectAllOnFocus lets a tap replace the prefilled value in one go.
        nameRow = form.addValidatedEditText().setHintRes(R.string.name_hint).setText(account.name).setSelectAllOnFocus(true).nameInput().setErrorMessage(activity.getString(R.string.required_field));
        emailRow = form.addValidatedEditText().setHintRes(R.string.email_hint).setText(account.email).setSelectAllOnFocus(true).emailInput().setErrorMessage(activity.getString(R.string.required_field));
        phoneRow = form.addValidatedEditText().setHintRes(R.string.phone_hint).setText(account.phone).setSelectAllOnFocus(true).phoneInput().setErrorMessage(activity.getString(R.string.required_field));
        // The address row has no dedicated helper, so its input type is set directly as text with
        // the postal-address variation.
        addressRow = form.addValidatedEditText().setHintRes(R.string.address_hint).setText(account.address).setSelectAllOnFocus(true).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS).setErrorMessage(activity.getString(R.string.required_field));
        // The section is closed before the save button is added, so the button row sits outside
        // it.
        form.endSection();

        ButtonRow button = form.addRow(new ButtonRow());
        button.setText(R.string.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public static FragmentEditAccount newInstance(Account account) {
        // Stores the serialized account under "account", the key readArguments reads back.
        return (FragmentEditAccount) new FragmentEditAccount().args().putString("account", Bundles.write(account)).build();
    }

    @Nullable
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.edit_account_title);
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "FragmentEditAccount";
    }


    private void onSaveClicked() {
        FormBuilder form = formLayout.getBuilder();
        // With any invalid row, nothing is sent and no loading overlay is shown.
        if (!form.allValid()) return;

        // Every path after this point reaches hideLoading in either onError or onSuccess.
        activity.showLoading();

        String name = nameRow.getText();
        String email = emailRow.getText();
        String phone = phoneRow.getText();
        String address = addressRow.getText();
        ApiClient.get(activity).updateAccount(name, email, phone, address).enqueue(new ApiCallback<Account>(this) {
            @Override
            protected void onError(ApiError error) {
                activity.hideLoading();
                error.show(activity);
            }

            @Override
            protected void onSuccess(Account result) {
                activity.hideLoading();
                Bundle results = new Bundle();
                // Encoded the same way as in newInstance, so the receiver decodes it with
                // Bundles.read(Account.class, ...).
                results.putString("account", Bundles.write(result));
                // The result carries the account the server returned, not the values typed into
                // the form.
                setResult(results);
            }
        });
    }
}

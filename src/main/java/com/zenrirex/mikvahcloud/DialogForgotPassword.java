/*
 * Builds the view from dialog_forgot_password and binds its fields in onViewCreated, then shows
 * the title and focuses the email field. Submit hands the email text to the listener, if one is
 * set, and closes the dialog. Cancel only closes it. The listener is set through a setter that
 * returns the dialog, so calls can be chained.
 */
package com.zenrirex.mikvahcloud;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.KeyEventUtils;

import butterknife.BindView;
import butterknife.OnClick;

import framework.DialogMode;

import dialog.BaseDialog;

/**
 * Asks for the account's email and hands it to the listener, which sends the reset request.
 */
public class DialogForgotPassword extends BaseDialog {

    @BindView(R.id.dialogTitle) TextView dialogTitle;
    @BindView(R.id.etEmail) EditText etEmail;
    @BindView(R.id.btnCancel) Button btnCancel;
    @BindView(R.id.btnSubmit) Button btnSubmit;

    private OnSubmitListener listener;

    /**
     * These settings are made at construction, so they already apply when the dialog is first
     * shown.
     */
    public DialogForgotPassword() {
        this.setDisplayMode(DialogMode.Mode.ALWAYS_DIALOG);
        this.setFullWidth(true);
    }

    @NonNull
    @Override
    public String getDialogName() {
        return "DialogForgotPassword";
    }

    @Nullable
    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.forgot_password);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bound fields are null until this call, so the title and focus lines below must come
        // after it.
        bindViews(view);

        dialogTitle.setText(getTitle(view.getContext()));
        KeyEventUtils.focusInput(getContext(), etEmail, false);
    }

    @OnClick
    void onSubmitClicked() {
        // With no listener set, Submit only closes the dialog.
        if (listener != null) {
            // The text is passed as typed, not trimmed or checked, so an empty string can reach
            // the listener.
            listener.onSubmit(etEmail.getText().toString());
        }
        // The dialog closes at once; it does not wait for the listener's request to finish.
        this.dismiss();
    }

    @OnClick
    void onCancelClicked() {
        this.dismiss();
    }

    public DialogForgotPassword setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
        // Returning this lets the caller chain the setter onto the constructor.
        return this;
    }

    public interface OnSubmitListener {
        void onSubmit(String email);
    }

}

/*
 * Change-password dialog, always shown as a full-width dialog. It inflates its layout, binds views
 * through BaseDialog's bindViews, sets the title text and focuses the password field. Save passes
 * both entered strings unchanged to the listener set with setListener, if there is one, and then
 * dismisses. Cancel only dismisses.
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

public class DialogChangePassword extends BaseDialog {

    @BindView(R.id.dialogTitle) TextView dialogTitle;
    @BindView(R.id.etPassword) EditText etPassword;
    @BindView(R.id.etConfirmPassword) EditText etConfirmPassword;
    @BindView(R.id.btnCancel) Button btnCancel;
    @BindView(R.id.btnSave) Button btnSave;

    private PasswordChangeListener listener;

    public DialogChangePassword() {
        // Display mode and width are set in the constructor so they hold before the dialog is
        // shown.
        this.setDisplayMode(DialogMode.Mode.ALWAYS_DIALOG);
        this.setFullWidth(true);
    }

    @NonNull
    @Override
    public String getDialogName() {
        return "DialogChangePassword";
    }

    @Nullable
    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.change_password);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_change_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // The layout's title view shows the same string that getTitle returns.
        dialogTitle.setText(getTitle(view.getContext()));

        KeyEventUtils.focusInput(getContext(), etPassword, false);
    }

    @OnClick
    void onSaveClicked() {
        if (listener != null) {
            listener.onPasswordChanged(etPassword.getText().toString(), etConfirmPassword.getText().toString());
        }
        this.dismiss();
    }

    @OnClick
    void onCancelClicked() {
        this.dismiss();
    }

    /**
     * Returns this so the call chains after construction, for example new
     * DialogChangePassword().setListener(listener).
     */
    public DialogChangePassword setListener(PasswordChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public interface PasswordChangeListener {
        void onPasswordChanged(String password, String confirmPassword);
    }

}

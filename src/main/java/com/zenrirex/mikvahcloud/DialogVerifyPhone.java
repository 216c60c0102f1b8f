/*
 * A dialog that collects a verification code. Before showing it, the caller sets the title with
 * setTitle and the callback with setOnCodeEnteredListener. onViewCreated binds the views, sets the
 * title (falling back to verify_phone) and calls KeyEventUtils.focusInput on the code field.
 * Submit passes the field's text to the callback and closes the dialog; Cancel only closes it.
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
 * Shows the server's title and takes the verification code the user received; the listener
 * submits it.
 */
public class DialogVerifyPhone extends BaseDialog {

    @BindView(R.id.dialogTitle) TextView dialogTitle;
    @BindView(R.id.etCode) EditText etCode;
    @BindView(R.id.btnCancel) Button btnCancel;
    @BindView(R.id.btnSubmit) Button btnSubmit;

    /**
     * The server's title; when it is empty the dialog falls back to its own heading.
     */
    private String title;
    private OnCodeEnteredListener listener;

    /**
     * Always shown as a floating window, stretched to the screen's width when BaseDialog's onStart
     * runs.
     */
    public DialogVerifyPhone() {
        this.setDisplayMode(DialogMode.Mode.ALWAYS_DIALOG);
        this.setFullWidth(true);
    }

    @NonNull
    @Override
    public String getDialogName() {
        return "DialogVerifyPhone";
    }

    @Nullable
    @Override
    public String getTitle(@NonNull Context context) {
        // For example, setTitle(null) or setTitle("") shows the verify_phone string.
        return title == null || title.isEmpty() ? context.getString(R.string.verify_phone) : title;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_verify_phone, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because it fills dialogTitle and etCode, which the next lines
        // use.
        bindViews(view);

        dialogTitle.setText(getTitle(view.getContext()));
        KeyEventUtils.focusInput(getContext(), etCode, false);
    }

    @OnClick
    void onSubmitClicked() {
        // The text is passed on as typed; an empty code is not rejected here, so the callback has
        // to check it.
        if (listener != null) {
            listener.onCodeEntered(etCode.getText().toString());
        }
        // The dialog closes whether or not a callback was set.
        this.dismiss();
    }

    @OnClick
    void onCancelClicked() {
        this.dismiss();
    }

    /**
     * Read only in onViewCreated, so this must be called before the dialog's view is created.
     */
    public DialogVerifyPhone setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogVerifyPhone setOnCodeEnteredListener(OnCodeEnteredListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnCodeEnteredListener {
        void onCodeEntered(String verificationCode);
    }

}

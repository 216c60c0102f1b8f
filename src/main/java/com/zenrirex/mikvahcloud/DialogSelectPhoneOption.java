/*
 * A dialog for choosing how a verification code is delivered. Before showing it, the caller sets
 * the title and message with setContent and the callback with setOnOptionSelectedListener.
 * onViewCreated binds the views and only then fills in the title and message. Tapping SMS or Call
 * passes "sms" or "call" to the callback and closes the dialog. Cancel closes it without calling
 * the callback.
 */
package com.zenrirex.mikvahcloud;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import framework.DialogMode;

import dialog.BaseDialog;

/**
 * Shows the server's title and message and lets the user choose how the verification code is
 * sent: the chosen option ("sms" or "call") goes to the listener.
 */
public class DialogSelectPhoneOption extends BaseDialog {

    /**
     * These are the only two values passed to onOptionSelected, so a receiver can compare against
     * these constants.
     */
    public static final String OPTION_SMS = "sms";
    public static final String OPTION_CALL = "call";

    @BindView(R.id.dialogTitle) TextView dialogTitle;
    @BindView(R.id.tvMessage) TextView tvMessage;
    @BindView(R.id.btnSms) Button btnSms;
    @BindView(R.id.btnCall) Button btnCall;
    @BindView(R.id.btnCancel) Button btnCancel;

    private String title;
    private String message;
    private OnOptionSelectedListener listener;

    /**
     * Always shown as a floating window, stretched to the screen's width when BaseDialog's onStart
     * runs.
     */
    public DialogSelectPhoneOption() {
        this.setDisplayMode(DialogMode.Mode.ALWAYS_DIALOG);
        this.setFullWidth(true);
    }

    @NonNull
    @Override
    public String getDialogName() {
        return "DialogSelectPhoneOption";
    }

    @Nullable
    @Override
    public String getTitle(@NonNull Context context) {
        // A null or empty title shows the verify_phone string; for example, setContent("", msg)
        // shows that default heading.
        return title == null || title.isEmpty() ? context.getString(R.string.verify_phone) : title;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_phone_option, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come before the setText calls, because it is what fills the @BindView
        // fields.
        bindViews(view);

        dialogTitle.setText(getTitle(view.getContext()));
        // A null message shows as empty text.
        tvMessage.setText(message);
    }

    @OnClick
    void onSmsClicked() {
        select(OPTION_SMS);
    }

    @OnClick
    void onCallClicked() {
        select(OPTION_CALL);
    }

    @OnClick
    void onCancelClicked() {
        this.dismiss();
    }

    /**
     * The callback is optional: without one the choice goes nowhere, but the dialog still closes.
     * The callback runs before dismiss.
     */
    private void select(String option) {
        if (listener != null) {
            listener.onOptionSelected(option);
        }
        this.dismiss();
    }

    /**
     * Both values are read only in onViewCreated, so calling this after the view exists does not
     * change the text shown.
     */
    public DialogSelectPhoneOption setContent(String title, String message) {
        this.title = title;
        this.message = message;
        return this;
    }

    public DialogSelectPhoneOption setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(String option);
    }

}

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
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrirex.widget.CustomCardForm;

import framework.DialogMode;

import dialog.BaseDialog;

import model.PaymentCard;

import api.ApiCallback;
import api.ApiClient;
import api.ApiError;

/**
 * Card entry (typed, or scanned where the device can scan). Save stores the card on the server
 * and hands the new card to the listener; a failed save keeps the dialog open with the error.
 */
public class DialogPaymentAdd extends BaseDialog {

    @BindView(R.id.dialogTitle) TextView dialogTitle;
    @BindView(R.id.cardForm) CustomCardForm cardForm;
    @BindView(R.id.btnScan) Button btnScan;
    @BindView(R.id.btnCancel) Button btnCancel;
    @BindView(R.id.btnSave) Button btnSave;

    private OnPaymentListener listener;

    public DialogPaymentAdd() {
        this.setDisplayMode(DialogMode.Mode.ALWAYS_DIALOG);
        this.setFullWidth(true);
    }

    @NonNull
    @Override
    public String getDialogName() {
        return "DialogPaymentAdd";
    }

    @Nullable
    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.add_new_card);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_payment_add, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        dialogTitle.setText(getTitle(view.getContext()));
        cardForm.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(true)
                .setup((AppCompatActivity) requireActivity());
        // The scan button is offered only where card.io can scan on this device.
        btnScan.setVisibility(cardForm.isCardScanningAvailable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts a card.io scan; the result fills the form's fields.
     */
    @OnClick
    void onScanClicked() {
        cardForm.startCardScanning(requireActivity());
    }

    @OnClick
    void onSaveClicked() {
        // The form marks the fields that are missing or wrong, and nothing is sent.
        if (!cardForm.isValid()) {
            cardForm.validate();
            return;
        }

        ApiClient.get(requireContext()).addCard(
                cardForm.getCardNumber(),
                cardForm.getExpirationMonth(),
                cardForm.getExpirationYear(),
                cardForm.getCvv()
        ).enqueue(new ApiCallback<PaymentCard>(this) {
            @Override
            protected void onError(ApiError error) {
                error.show(getView());
            }

            @Override
            protected void onSuccess(PaymentCard card) {
                if (listener != null) {
                    listener.onPayment(card);
                }
                dismiss();
            }
        });
    }

    @OnClick
    void onCancelClicked() {
        this.dismiss();
    }

    public DialogPaymentAdd setOnPaymentListener(OnPaymentListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnPaymentListener {
        void onPayment(PaymentCard card);
    }

}

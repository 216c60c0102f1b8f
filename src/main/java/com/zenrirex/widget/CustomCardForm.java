/*
 * Extends a card entry form so that a card.io scan can fill its fields. startCardScanning adds a
 * headless fragment that launches the scanner. The fragment passes the returned intent to
 * handleCardIOResponse, which copies the card number, a valid expiry and, when cvvRequired enabled
 * CVV entry, a non-empty CVV into the form. setup also makes the CVV field's keyboard action Next
 * and removes its action handler.
 */
package com.zenrirex.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.cardform.view.CardForm;

import com.braintreepayments.cardform.utils.ColorUtils;

import com.zenrirex.rblibv2.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class CustomCardForm extends CardForm
{
    private boolean cvvEnabled;

    public CustomCardForm(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public CardForm cvvRequired(boolean verifyCardValue)
    {
        // Remembered so handleCardIOResponse copies a scanned CVV only when CVV entry is enabled.
        this.cvvEnabled = verifyCardValue;
        return super.cvvRequired(verifyCardValue);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void handleCardIOResponse(Intent data)
    {
        // A null intent, or one without a scan result, leaves the form unchanged.
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
        {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            getCardEditText().setText(scanResult.cardNumber);
            // Each filled field passes focus to the next one, so focus ends on the field after the
            // last one filled.
            getCardEditText().focusNextView();

            if (scanResult.isExpiryValid())
            {
                String year = Integer.toString(scanResult.expiryYear);
                String month = Integer.toString(scanResult.expiryMonth);
                // The month is zero-padded to two digits before the year string is appended, so
                // month 3 gives "03" followed by the year.
                if (month.length() == 1) {
                    month = "0" + month;
                }
                getExpirationDateEditText().setText(month + year);
                getExpirationDateEditText().focusNextView();
            }

            if (cvvEnabled && !TextUtils.isEmpty(scanResult.cvv))
            {
                getCvvEditText().setText(scanResult.cvv);
            }
        }
    }

    public CustomCardForm(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void startCardScanning(Activity activity)
    {
        // Nothing happens when card scanning is reported unavailable.
        if (isCardScanningAvailable())
        {
            CardScanningFragment.addToActivity(activity, this);
        }
    }

    @Override
    public void setup(AppCompatActivity activity)
    {
        super.setup(activity);

        // With Next as the action and no listener, the keyboard's action key falls back to the
        // standard Next handling instead of the form's own.
        getCvvEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        getCvvEditText().setImeActionLabel(null, EditorInfo.IME_ACTION_NONE);
        getCvvEditText().setOnEditorActionListener(null);
    }

    /**
     * A headless fragment that runs one scan for one form and removes itself when the result comes
     * back.
     */
    public static class CardScanningFragment extends Fragment
    {
        private CardForm cardForm;
        private int cardFormId;

        public static void addToActivity(Activity activity, CardForm cardForm)
        {
            // Any fragment still registered under the same tag is removed first, so only the
            // newest scan request is left.
            CardScanningFragment cardScanningFragment = (CardScanningFragment)activity.getFragmentManager()
                    .findFragmentByTag("com.braintreepayments.cardform.CardScanningFragment");
            if (cardScanningFragment != null)
            {
                activity.getFragmentManager().beginTransaction().remove(cardScanningFragment).commit();
            }

            cardScanningFragment = new CardScanningFragment();
            // The form is held by reference. After the activity is recreated, it is found again by
            // the view id saved in onSaveInstanceState.
            cardScanningFragment.cardForm = cardForm;

            activity.getFragmentManager().beginTransaction()
                    .add(cardScanningFragment, "com.braintreepayments.cardform.CardScanningFragment").commit();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);

            setRetainInstance(true);

            // A fresh creation records the form's id and launches the scanner. A restored one
            // starts no second scan and only looks the form up by its saved id.
            if (savedInstanceState == null)
            {
                cardFormId = cardForm.getId();

                startActivityForResult(new Intent(getActivity(), CardIOActivity.class)
                        .putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)
                        .putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false)
                        .putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true)
                        .putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true)
                        .putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true)
                        .putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false)
                        .putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
                        .putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)
                        .putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, ColorUtils.getColor(getActivity(), "colorAccent", R.color.colorAccent))
                        , 12398);
            }
            else
            {
                cardFormId = savedInstanceState.getInt("mCardFormId");
                cardForm = getActivity().findViewById(cardFormId);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            // The request code matches the one the scanner was started with. The fragment removes
            // itself afterwards only while it is still attached to an activity.
            if (requestCode == 12398)
            {
                cardForm.handleCardIOResponse(data);

                if (getActivity() != null)
                {
                    getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                }
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putInt("mCardFormId", cardFormId);
        }
    }
}

package com.dorvino.nourish.controller.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorvino.nourish.utils.NourishConstants;

/**
 * The card payment page. It is the internet banking screen, status check and routing included,
 * except that the page comes ready-made from PaymentConfirmation (the server's
 * credit_debit_payment_url in the "post_url" extra) instead of being built from the package.
 */
public class CreditDebitCardWebActivity extends InternetBankingWebActivity {

    @Override
    protected String getPaymentName() {
        return "Credit/Debit Card";
    }

    /**
     * The page is loaded only with a mode, a transaction id and a page on the portal host; without
     * any of them the screen closes.
     */
    @Override
    protected String buildPostUrl(Bundle bundle) {
        mModeOfPayment = bundle.getString(NourishConstants.Key.MODE_OF_PAYMENT, null);
        mTransactionID = bundle.getString("transactionID", null);
        String cardUrl = bundle.getString(NourishConstants.Key.POST_URL, null);

        if (mModeOfPayment != null && mTransactionID != null
                && !TextUtils.isEmpty(cardUrl) && isPortalUrl(cardUrl)) {
            return cardUrl;
        }
        return null;
    }
}

package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the subscription_packages reply, JSON {status, response: {payment_plans:
 * [PaymentPlans], payment_modes: [PaymentMode]}}; only "response" is read. The whole object is
 * also written back to JSON with Gson and kept in preferences, then read again with this class,
 * so both directions use the same names.
 */
public class StatusRenewPlan {

    @SerializedName("response")
    private RenewPlanResponse renewPlanResponse;

    /**
     * Null when the reply has no "response" object, which callers treat as "not fetched".
     */
    public List<PaymentPlans> getPaymentPlans() {
        return renewPlanResponse != null ? renewPlanResponse.paymentPlans : null;
    }

    public List<PaymentMode> getPaymentModes() {
        return renewPlanResponse != null ? renewPlanResponse.paymentModes : null;
    }

    @Override
    public String toString() {
        return "StatusRenewPlan{" +
                "renewPlanResponse=" + renewPlanResponse +
                '}';
    }

    private static class RenewPlanResponse {

        @SerializedName("payment_plans")
        private List<PaymentPlans> paymentPlans;

        @SerializedName("payment_modes")
        private List<PaymentMode> paymentModes;

        @Override
        public String toString() {
            return "RenewPlanResponse{" +
                    "paymentPlans=" + paymentPlans +
                    ", paymentModes=" + paymentModes +
                    '}';
        }
    }
}

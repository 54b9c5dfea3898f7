/*
 * Plain Gson data holder for one payment plan: each field is filled from the JSON key named in its
 * SerializedName annotation, and the getters and setters only read and write those fields. Every
 * value, including prices, tax and the default flag, is kept as the raw String the server sent, so
 * any arithmetic or true/false check must parse it first.
 */
package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

public class PaymentPlans {

    /**
     * Every field except description has package-private access, so other classes in this package
     * can read and write them without going through the getters and setters.
     */
    @SerializedName("package_id")
    String packageId;
    @SerializedName("subscription_status")
    String subScriptionStatus;
    /**
     * total_price, service_tax and price_rupee are stored as separate strings, and nothing in this
     * class derives one value from the others or checks that they agree.
     */
    @SerializedName("total_price")
    String totalPrice;
    @SerializedName("service_tax")
    String serviceTax;
    @SerializedName("price_rupee")
    String priceRupee;
    /**
     * The JSON key default is a Java keyword, so the field needs another name and the annotation
     * maps the key to it; the value stays a string rather than a boolean.
     */
    @SerializedName("default")
    String defaultPlan;
    @SerializedName("plan_name")
    String planName;
    @SerializedName("description")
    public String description;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getSubScriptionStatus() {
        return subScriptionStatus;
    }

    public void setSubScriptionStatus(String subScriptionStatus) {
        this.subScriptionStatus = subScriptionStatus;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(String serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getPriceRupee() {
        return priceRupee;
    }

    public void setPriceRupee(String priceRupee) {
        this.priceRupee = priceRupee;
    }

    public String getDefaultPlan() {
        return defaultPlan;
    }

    public void setDefaultPlan(String defaultPlan) {
        this.defaultPlan = defaultPlan;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Prints every field, including description, with unset values shown as null.
     */
    @Override
    public String toString() {
        return "PaymentPlans{" +
                "packageId='" + packageId + '\'' +
                ", subScriptionStatus='" + subScriptionStatus + '\'' +
                ", totalPrice='" + totalPrice + '\'' +
                ", serviceTax='" + serviceTax + '\'' +
                ", priceRupee='" + priceRupee + '\'' +
                ", defaultPlan='" + defaultPlan + '\'' +
                ", planName='" + planName + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}

/*
 * Holds one subscription plan's renewal details, with identifiers, name, prices, tax and status
 * all kept as plain Strings. Values are stored exactly as supplied: amounts are not parsed or
 * checked, and the total is not computed from the price and tax here. Objects are built either all
 * at once through the full constructor or empty and then filled through the setters.
 */
package com.dorvino.nourish.model.bean;

public class RenewPlanData {

    /**
     * Arguments map one to one onto the package-private fields in the same order, with no
     * validation or conversion.
     */
    public RenewPlanData(String package_id, String plan_name, String default_package, String price_rupee, String service_tax, String total_price, String subscriptio_status) {
        this.package_id = package_id;
        this.plan_name = plan_name;
        this.default_package = default_package;
        this.price_rupee = price_rupee;
        this.service_tax = service_tax;
        this.total_price = total_price;
        this.subscriptio_status = subscriptio_status;
    }

    /**
     * Leaves every field null, so each getter returns null until its setter has run.
     */
    public RenewPlanData() {
    }

    /**
     * The fields are package-private, so other classes in this package can read and write them
     * directly without the accessors.
     */
    String package_id;
    String plan_name;
    String default_package;
    /**
     * Price, tax and total are independent text fields. For example, setting a price of 100 and a
     * tax of 18 leaves total_price unchanged until it is set separately.
     */
    String price_rupee;
    String service_tax;
    String total_price;
    String subscriptio_status;

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getSubscriptio_status() {
        return subscriptio_status;
    }

    public void setSubscriptio_status(String subscriptio_status) {
        this.subscriptio_status = subscriptio_status;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getService_tax() {
        return service_tax;
    }

    public void setService_tax(String service_tax) {
        this.service_tax = service_tax;
    }

    public String getPrice_rupee() {
        return price_rupee;
    }

    public void setPrice_rupee(String price_rupee) {
        this.price_rupee = price_rupee;
    }

    public String getDefault_package() {
        return default_package;
    }

    public void setDefault_package(String default_package) {
        this.default_package = default_package;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    @Override
    public String toString() {
        return "RenewPlanData{" +
                "package_id='" + package_id + '\'' +
                ", plan_name='" + plan_name + '\'' +
                ", default_package='" + default_package + '\'' +
                ", price_rupee='" + price_rupee + '\'' +
                ", service_tax='" + service_tax + '\'' +
                ", total_price='" + total_price + '\'' +
                ", subscriptio_status='" + subscriptio_status + '\'' +
                '}';
    }
}

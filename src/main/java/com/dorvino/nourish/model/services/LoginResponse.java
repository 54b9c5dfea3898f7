/*
 * Carries a login reply that Gson fills from JSON, with each field bound to the key in its
 * SerializedName annotation. The fields hold identity, profile and blood-report status, open-house
 * times, weight and diet dates, a star list and body data. Dates and statuses are kept as the raw
 * strings received, so any parsing falls to callers. Beyond plain accessors, the class adds only a
 * toString for logging.
 */
package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse
{
    /**
     * Most fields are private and reached through getters and setters; absent keys leave strings
     * null and numbers 0.
     */
    @SerializedName("clinic_id")
    private String clinicId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("register_date")
    private String registerDate;
    @SerializedName("profile_status")
    private String profileStatus;
    @SerializedName("blood_report_submitted")
    private String bloodReportSubmitted;
    /**
     * Read as an int, so the JSON value must be a whole number for Gson to accept it.
     */
    @SerializedName("days")
    private int days;
    @SerializedName("open_house_start")
    private String openHouseStart;
    @SerializedName("open_house_end")
    private String openHouseEnd;
    /**
     * Stays null when the key is absent, so callers must check before iterating.
     */
    @SerializedName("stars")
    private List<String> stars;
    @SerializedName("weight_due_date")
    private String weightDueDate;
    /**
     * Held as a float, while weight and height below are kept as the strings received.
     */
    @SerializedName("weight_lost")
    private float weightLost;
    /**
     * The JSON key is the upper-case SID and is matched exactly.
     */
    @SerializedName("SID")
    private String SID;
    @SerializedName("next_weight_check")
    private String nextWeightCheck;
    @SerializedName("diet_change_on")
    private String dietChangeOn;
    @SerializedName("subscription_end_date")
    private String subscriptionEndDate;
    /**
     * These four fields are public and have getters but no setters, so other code assigns them
     * directly.
     */
    @SerializedName("weight")
    public String userWeight;
    @SerializedName("height")
    public String userHeight;
    @SerializedName("gender")
    public String gender;
    @SerializedName("dob")
    public String dob;

    @SerializedName("start_date")
    private String startDate;

    /**
     * Bound to the same diet_count key that DietResponse maps to its dietCount field.
     */
    @SerializedName("diet_count")
    private int dietcount;


    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

    public void setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
    }

    public String getBloodReportSubmitted() {
        return bloodReportSubmitted;
    }

    public void setBloodReportSubmitted(String bloodReportSubmitted) {
        this.bloodReportSubmitted = bloodReportSubmitted;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getOpenHouseStart() {
        return openHouseStart;
    }

    public void setOpenHouseStart(String openHouseStart) {
        this.openHouseStart = openHouseStart;
    }

    public String getOpenHouseEnd() {
        return openHouseEnd;
    }

    public void setOpenHouseEnd(String openHouseEnd) {
        this.openHouseEnd = openHouseEnd;
    }

    public List<String> getStars() {
        return stars;
    }

    public void setStars(List<String> stars) {
        this.stars = stars;
    }

    public String getWeightDueDate() {
        return weightDueDate;
    }

    public void setWeightDueDate(String weightDueDate) {
        this.weightDueDate = weightDueDate;
    }

    public float getWeightLost() {
        return weightLost;
    }

    public void setWeightLost(float weightLost) {
        this.weightLost = weightLost;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public String getNextWeightCheck() {
        return nextWeightCheck;
    }

    public void setNextWeightCheck(String nextWeightCheck) {
        this.nextWeightCheck = nextWeightCheck;
    }

    public String getDietChangeOn() {
        return dietChangeOn;
    }

    public void setDietChangeOn(String dietChangeOn) {
        this.dietChangeOn = dietChangeOn;
    }

    public String getSubscriptionEndDate() {
        return subscriptionEndDate;
    }

    public void setSubscriptionEndDate(String subscriptionEndDate) {
        this.subscriptionEndDate = subscriptionEndDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getDietcount() {
        return dietcount;
    }

    public void setDietcount(int dietcount) {
        this.dietcount = dietcount;
    }

    public String getUserWeight() { return userWeight; }

    public String getUserHeight() { return userHeight; }

    public String getGender() { return gender; }

    public String getDob() { return dob; }

    @Override
    public String toString() {
        // userWeight, userHeight, gender and dob are not included, and dietcount is printed inside
        // quotes even though it is an int.
        return "LoginResponse{" +
                "clinicId='" + clinicId + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", registerDate='" + registerDate + '\'' +
                ", profileStatus='" + profileStatus + '\'' +
                ", bloodReportSubmitted='" + bloodReportSubmitted + '\'' +
                ", days=" + days +
                ", openHouseStart='" + openHouseStart + '\'' +
                ", openHouseEnd='" + openHouseEnd + '\'' +
                ", stars=" + stars +
                ", weightDueDate='" + weightDueDate + '\'' +
                ", weightLost=" + weightLost +
                ", SID='" + SID + '\'' +
                ", nextWeightCheck='" + nextWeightCheck + '\'' +
                ", dietChangeOn='" + dietChangeOn + '\'' +
                ", subscriptionEndDate='" + subscriptionEndDate + '\'' +
                ", startDate='" + startDate + '\'' +
                ", dietcount='" + dietcount + '\'' +
                '}';
    }
}

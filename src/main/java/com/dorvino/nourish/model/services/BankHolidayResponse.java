package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the bank_holidays reply, JSON {status, response: {bank_holidays: [{date}]}};
 * only "response" is read, and without a check, so the body must carry it.
 */
public class BankHolidayResponse {

    @SerializedName("response")
    private Holidays holidays;

    public Holidays getHolidays() {
        return holidays;
    }

    @Override
    public String toString() {
        return "BankHolidayResponse{" +
                "holidays=" + holidays +
                '}';
    }
}

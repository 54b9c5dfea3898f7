package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payload of BankHolidayResponse: the "bank_holidays" array. Each date is a "yyyy-MM-dd" string,
 * the pattern the call-now calendar parses its disabled dates with.
 */
public class Holidays {

    @SerializedName("bank_holidays")
    private List<BankHolidays> bank_holidays;

    public List<BankHolidays> getBank_holidays() {
        return bank_holidays;
    }

    @Override
    public String toString() {
        return "Holidays{" +
                "bank_holidays=" + bank_holidays +
                '}';
    }

    public static class BankHolidays {

        @SerializedName("date")
        private String date;

        public String getDate() {
            return date;
        }

        @Override
        public String toString() {
            return "BankHolidays{" +
                    "date='" + date + '\'' +
                    '}';
        }
    }
}

/*
 * Three nested levels mirror the reply: the outer class holds the two flags,
 * ResponseProfileDetails wraps the "response" object, and ClientDetails holds the profile values.
 * Gson fills every level, and callers read them through getters only. Reaching a value means going
 * outer, then response, then client details, and any level can be null when its key is absent.
 */
package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the get_client_profile_details reply, JSON {status, response_status, response:
 * {client_details: {name, mobile, dob, gender, address_1, address_2, pincode, country, state,
 * city}}}. The client_details keys are the ones update_client_profile is sent.
 */
public class StatusProfileDetails {

    @SerializedName("status")
    private boolean status;

    @SerializedName("response_status")
    private boolean responseStatus;

    /**
     * Null when the reply has no "response" object; getResponseProfileDetails then returns null,
     * so the chain to ClientDetails must be checked at each step.
     */
    @SerializedName("response")
    private ResponseProfileDetails responseProfileDetails;

    public boolean isStatus() {
        return status;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public ResponseProfileDetails getResponseProfileDetails() {
        return responseProfileDetails;
    }

    @Override
    public String toString() {
        return "StatusProfileDetails{" +
                "status=" + status +
                ", responseStatus=" + responseStatus +
                ", responseProfileDetails=" + responseProfileDetails +
                '}';
    }

    /**
     * Exists only to map the "response" wrapper; its one field is the client_details object.
     */
    public static class ResponseProfileDetails {

        /**
         * Null when "client_details" is missing, even if "response" is present.
         */
        @SerializedName("client_details")
        private ClientDetails clientDetails;

        public ClientDetails getClientDetails() {
            return clientDetails;
        }

        @Override
        public String toString() {
            return "ResponseProfileDetails{" +
                    "clientDetails=" + clientDetails +
                    '}';
        }

        /**
         * Every value is kept as the raw string from the response. A missing key reads null,
         * which the profile form shows as "null".
         */
        public static class ClientDetails {

            @SerializedName("name")
            private String name;
            @SerializedName("mobile")
            private String mobile;
            /**
             * Read from the reply although the JSON summary above does not list it; it stays null
             * when the key is absent.
             */
            @SerializedName("dial_code")
            private String dialCode;
            /**
             * Kept as the raw string; no date parsing happens here, so any format the server sends
             * passes through unchanged.
             */
            @SerializedName("dob")
            private String dateOfBirth;
            @SerializedName("gender")
            private String gender;
            @SerializedName("address_1")
            private String address1;
            @SerializedName("address_2")
            private String address2;
            /**
             * A String, so the value is kept exactly as the reply spells it, leading zeros
             * included.
             */
            @SerializedName("pincode")
            private String pincode;
            @SerializedName("country")
            private String country;
            @SerializedName("state")
            private String state;
            @SerializedName("city")
            private String city;

            public String getName() {
                return name;
            }

            public String getMobile() {
                return mobile;
            }

            public String getDialCode() {
                return dialCode;
            }

            public String getDateOfBirth() {
                return dateOfBirth;
            }

            public String getGender() {
                return gender;
            }

            public String getAddress1() {
                return address1;
            }

            public String getAddress2() {
                return address2;
            }

            public String getPincode() {
                return pincode;
            }

            public String getCountry() {
                return country;
            }

            public String getState() {
                return state;
            }

            public String getCity() {
                return city;
            }

            @Override
            public String toString() {
                // Leaves dialCode out, so logged output does not show it even when it is set.
                return "ClientDetails{" +
                        "name='" + name + '\'' +
                        ", mobile='" + mobile + '\'' +
                        ", dateOfBirth='" + dateOfBirth + '\'' +
                        ", gender='" + gender + '\'' +
                        ", address1='" + address1 + '\'' +
                        ", address2='" + address2 + '\'' +
                        ", pincode='" + pincode + '\'' +
                        ", country='" + country + '\'' +
                        ", state='" + state + '\'' +
                        ", city='" + city + '\'' +
                        '}';
            }
        }
    }
}

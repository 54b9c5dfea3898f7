/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no package registry
 * here serves. It is a plain model of the Fit service on the device: it keeps the data points
 * inserted into it in memory and answers history reads from them. Where data points come from: one app's stream of one data type.
 * Only the data type is kept; nothing reads a source's type, stream or app.
 */
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;

    private DataSource(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static final class Builder {
        private DataType dataType;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        public Builder setStreamName(String streamName) {
            return this;
        }

        public Builder setAppPackageName(String appPackageName) {
            return this;
        }

        public DataSource build() {
            return new DataSource(dataType);
        }
    }
}

/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no package registry
 * here serves. It is a plain model of the Fit service on the device: it keeps the data points
 * inserted into it in memory and answers history reads from them. One reading over a time interval, with a value for each field of its data type.
 */
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataSource dataSource;
    private final Map<Field, Value> values = new LinkedHashMap<>();
    private long startNanos;
    private long endNanos;

    private DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
        for (Field field : dataSource.getDataType().getFields())
            values.put(field, new Value(field.getFormat()));
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    /**
     * The value of a field of this point's data type.
     */
    public Value getValue(Field field) {
        return values.get(field);
    }

    public static final class Builder {
        private final DataPoint dataPoint;

        private Builder(DataSource dataSource) {
            dataPoint = new DataPoint(dataSource);
        }

        public Builder setField(Field field, int value) {
            dataPoint.getValue(field).setInt(value);
            return this;
        }

        public Builder setField(Field field, float value) {
            dataPoint.getValue(field).setFloat(value);
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            dataPoint.startNanos = timeUnit.toNanos(startTime);
            dataPoint.endNanos = timeUnit.toNanos(endTime);
            return this;
        }

        public DataPoint build() {
            return dataPoint;
        }
    }
}

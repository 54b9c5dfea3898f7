/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no package registry
 * here serves. It is a plain model of the Fit service on the device: it keeps the data points
 * inserted into it in memory and answers history reads from them. A history read: which data to aggregate, over which time range, in buckets of which length.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

    private final DataSource aggregateSource;
    private final DataType aggregateType;
    private final long startMillis;
    private final long endMillis;
    private final long bucketMillis;

    private DataReadRequest(Builder builder) {
        aggregateSource = builder.aggregateSource;
        aggregateType = builder.aggregateType;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        bucketMillis = builder.bucketMillis;
    }

    /**
     * The source whose points are read.
     */
    public DataSource getAggregateSource() {
        return aggregateSource;
    }

    /**
     * The type of the sums that are returned.
     */
    public DataType getAggregateType() {
        return aggregateType;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Bucket length; 0 means one bucket for the whole range.
     */
    public long getBucketDuration(TimeUnit timeUnit) {
        return timeUnit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private DataSource aggregateSource;
        private DataType aggregateType;
        private long startMillis;
        private long endMillis;
        private long bucketMillis;

        public Builder aggregate(DataSource dataSource, DataType outputDataType) {
            aggregateSource = dataSource;
            aggregateType = outputDataType;
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            bucketMillis = timeUnit.toMillis(duration);
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}

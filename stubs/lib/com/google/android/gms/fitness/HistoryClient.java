/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no package registry
 * here serves. It is a plain model of the Fit service on the device: it keeps the data points
 * inserted into it in memory and answers history reads from them. The history: points are inserted into it and read back summed in time buckets.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {

    /**
     * Every point inserted since the process started, from all apps and streams.
     */
    private static final List<DataPoint> STORE = Collections.synchronizedList(new ArrayList<DataPoint>());

    HistoryClient() {
    }

    public Task<Void> insertData(DataSet dataSet) {
        STORE.addAll(dataSet.getDataPoints());
        return Tasks.forResult(null);
    }

    /**
     * Splits the request's range into buckets from its start; the last one ends at the range's end.
     * Each bucket holds one data set of the aggregate type, with one point that sums every field
     * over the points of the source's data type starting in the bucket, or no point when none do.
     * The source is read as Fit's merged stream of that type (such as estimated_steps), so points
     * from every app and stream count.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (step <= 0)
            step = Math.max(1, end - start);

        DataType sourceType = request.getAggregateSource().getDataType();
        DataType outputType = request.getAggregateType();
        DataSource outputSource = new DataSource.Builder()
                .setDataType(outputType)
                .build();

        List<DataPoint> stored;
        synchronized (STORE) {
            stored = new ArrayList<>(STORE);
        }

        List<Bucket> buckets = new ArrayList<>();
        for (long bucketStart = start; bucketStart < end; bucketStart += step) {
            long bucketEnd = Math.min(bucketStart + step, end);
            List<DataPoint> inBucket = new ArrayList<>();
            for (DataPoint point : stored) {
                long time = point.getStartTime(TimeUnit.MILLISECONDS);
                if (point.getDataType().getName().equals(sourceType.getName()) && time >= bucketStart && time < bucketEnd)
                    inBucket.add(point);
            }

            DataSet.Builder dataSet = DataSet.builder(outputSource);
            if (!inBucket.isEmpty()) {
                DataPoint.Builder sum = DataPoint.builder(outputSource)
                        .setTimeInterval(bucketStart, bucketEnd, TimeUnit.MILLISECONDS);
                for (Field field : outputType.getFields()) {
                    int intTotal = 0;
                    float floatTotal = 0;
                    for (DataPoint point : inBucket) {
                        intTotal += point.getValue(field).asInt();
                        floatTotal += point.getValue(field).asFloat();
                    }
                    if (field.getFormat() == Field.FORMAT_FLOAT)
                        sum.setField(field, floatTotal);
                    else
                        sum.setField(field, intTotal);
                }
                dataSet.add(sum.build());
            }
            List<DataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet.build());
            buckets.add(new Bucket(dataSets));
        }
        return Tasks.forResult(new DataReadResponse(buckets));
    }
}

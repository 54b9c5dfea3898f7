/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no package registry
 * here serves. It is a plain model of the Fit service on the device: it keeps the data points
 * inserted into it in memory and answers history reads from them. The aggregated data of one time interval of a history read.
 */
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class Bucket {

    private final List<DataSet> dataSets;

    public Bucket(List<DataSet> dataSets) {
        this.dataSets = Collections.unmodifiableList(dataSets);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}

/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no package registry
 * here serves. It is a plain model of the Fit service on the device: it keeps the data points
 * inserted into it in memory and answers history reads from them. The kind of data a point holds, with its fields.
 */
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {

    /**
     * Steps taken since the previous point.
     */
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta",
            "https://www.googleapis.com/auth/fitness.activity", Field.FIELD_STEPS);

    /**
     * Steps taken over a time interval: the same type, read as a sum.
     */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;

    private final String name;
    private final String scopeBase;
    private final List<Field> fields;

    private DataType(String name, String scopeBase, Field... fields) {
        this.name = name;
        this.scopeBase = scopeBase;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * The OAuth scope that reading (".read") or writing (".write") this type needs.
     */
    public String getScope(boolean write) {
        return scopeBase + (write ? ".write" : ".read");
    }

    @Override
    public String toString() {
        return name;
    }
}

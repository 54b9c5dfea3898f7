/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no package registry
 * here serves. It is a plain model of the Fit service on the device: it keeps the data points
 * inserted into it in memory and answers history reads from them. The value of one field of a data point.
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private final int format;
    private int intValue;
    private float floatValue;

    Value(int format) {
        this.format = format;
    }

    public int asInt() {
        return intValue;
    }

    public float asFloat() {
        return floatValue;
    }

    public void setInt(int value) {
        intValue = value;
    }

    public void setFloat(float value) {
        floatValue = value;
    }

    @Override
    public String toString() {
        return format == Field.FORMAT_FLOAT ? String.valueOf(floatValue) : String.valueOf(intValue);
    }
}

package com.dorvino.nourish.utils.converter;

import android.content.Context;

/**
 * Converts an object of type F into one of type T.
 */
public interface Converter<F, T> {

    /**
     * Creates a new T from the given object.
     */
    T convert(Context context, F from);

    /**
     * Copies the values of from into the existing object to.
     */
    void convert(Context context, F from, T to);
}

package com.dorvino.nourish.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies through Java serialization.
 */
public class SerialUtils {

    private static final String TAG = "SerialUtils";

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private SerialUtils() {
    }

    /**
     * Writes the object to a byte array and reads it back, so the copy shares no mutable state
     * with the original. Every object it references must be Serializable too. Returns null when
     * the copy fails, so callers cast the result and check it for null.
     */
    public static Object cloneObject(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();

            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            Object copy = in.readObject();
            in.close();
            return copy;
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "cloneObject: ", e);
            return null;
        }
    }
}

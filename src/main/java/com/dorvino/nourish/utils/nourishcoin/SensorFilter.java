package com.dorvino.nourish.utils.nourishcoin;

/**
 * Math class performing simple operations on vectors
 * represented as float arrays.
 */
public class SensorFilter {
    /**
     * The class holds only static helpers and is never instantiated.
     */
    private SensorFilter() {
    }

    /**
     * Sums up all values of given float array.
     *
     * @param array the array to sum its values.
     * @return the sum of all elements.
     */
    public static float sum(float[] array) {
        float retval = 0;
        for (int i = 0; i < array.length; i++) {
            retval += array[i];
        }
        return retval;
    }

    /**
     * Returns the cross product of vec1 and vec2.
     *
     * @param vec1 left operand of the cross product.
     * @param vec2 right operand of the cross product.
     * @return the cross product: vec1 x vec2.
     */
    public static float[] cross(float[] vec1, float[] vec2) {
        // Only indices 0 to 2 are used. Extra elements are ignored, and shorter arrays throw
        // ArrayIndexOutOfBoundsException.
        float[] result = new float[3];
        result[0] = vec1[1] * vec2[2] - vec1[2] * vec2[1];
        result[1] = vec1[2] * vec2[0] - vec1[0] * vec2[2];
        result[2] = vec1[0] * vec2[1] - vec1[1] * vec2[0];
        return result;
    }

    /**
     * Returns the Euclidian norm of vec.
     *
     * @param vec the vector to calculate norm for.
     * @return the norm of vec.
     */
    public static float norm(float[] vec) {
        float sum = 0.0f;
        for (int i = 0; i < vec.length; ++i) {
            sum += vec[i] * vec[i];
        }
        return (float) Math.sqrt(sum);
    }

    /**
     * Calculates the dot product of vec1 and vec2.
     *
     * @param vec1 left operand of the dot product.
     * @param vec2 right operand of the dot product.
     * @return the dot product of vec1 and vec2.
     */
    public static float dot(float[] vec1, float[] vec2) {
        // The same three-element rule as in cross applies: elements past index 2 are ignored.
        return vec1[0] * vec2[0] + vec1[1] * vec2[1] + vec1[2] * vec2[2];
    }

    /**
     * Returns a normalized vec.
     *
     * @param vec the value to normalize.
     * @return the normalized vec.
     */
    public static float[] normalize(float[] vec) {
        float[] retval = new float[vec.length];
        // A zero vector has norm 0, so every element comes out NaN.
        float norm = norm(vec);

        for (int i = 0; i < vec.length; i++) {
            retval[i] = vec[i] / norm;
        }
        return retval;
    }
}

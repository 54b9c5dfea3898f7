package com.dorvino.nourish.utils.nourishcoin;

/**
 * Detects steps from raw accelerometer samples, for devices without a step sensor.
 * <p>
 * The direction of gravity is estimated as the running mean of the last samples. Each sample's
 * acceleration along that direction, minus the strength of gravity, is the vertical movement of
 * the phone. A step is reported when the sum of the last few vertical movements rises through a
 * threshold, and no sooner than STEP_DELAY_NS after the previous step.
 */
public class StepDetector {

    /**
     * Number of samples in the gravity estimate.
     */
    private static final int ACCEL_RING_SIZE = 50;
    /**
     * Number of vertical-movement values that are summed before testing the threshold.
     */
    private static final int VEL_RING_SIZE = 10;
    /**
     * The sum of the last VEL_RING_SIZE vertical movements (m/s²) that counts as a step when it is
     * crossed upwards.
     */
    private static final float STEP_THRESHOLD = 4f;
    /**
     * The shortest time between two steps, 250 ms, in nanoseconds like the sensor timestamps.
     */
    private static final int STEP_DELAY_NS = 250000000;

    private int accelRingCounter = 0;
    private final float[] accelRingX = new float[ACCEL_RING_SIZE];
    private final float[] accelRingY = new float[ACCEL_RING_SIZE];
    private final float[] accelRingZ = new float[ACCEL_RING_SIZE];
    private int velRingCounter = 0;
    private final float[] velRing = new float[VEL_RING_SIZE];
    private long lastStepTimeNs = 0;
    private float oldVelocityEstimate = 0;

    private StepListener listener;

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void registerListener(StepListener listener) {
        this.listener = listener;
    }

    /**
     * Feeds one accelerometer sample (m/s² on the device axes) with its sensor timestamp in
     * nanoseconds. Calls the listener's step() when the sample completes a step.
     */
    public void updateAccel(long timeNs, float x, float y, float z) {
        float[] currentAccel = new float[]{x, y, z};

        // Gravity: mean of the last ACCEL_RING_SIZE samples, or of all samples while fewer have
        // arrived.
        accelRingCounter++;
        accelRingX[accelRingCounter % ACCEL_RING_SIZE] = x;
        accelRingY[accelRingCounter % ACCEL_RING_SIZE] = y;
        accelRingZ[accelRingCounter % ACCEL_RING_SIZE] = z;

        int samples = Math.min(accelRingCounter, ACCEL_RING_SIZE);
        float[] worldZ = new float[]{
                SensorFilter.sum(accelRingX) / samples,
                SensorFilter.sum(accelRingY) / samples,
                SensorFilter.sum(accelRingZ) / samples
        };
        float gravity = SensorFilter.norm(worldZ);
        if (gravity == 0) {
            // No direction to project on yet.
            return;
        }
        worldZ = SensorFilter.normalize(worldZ);

        // Acceleration along gravity with gravity itself taken off.
        float currentZ = SensorFilter.dot(worldZ, currentAccel) - gravity;
        velRingCounter++;
        velRing[velRingCounter % VEL_RING_SIZE] = currentZ;

        float velocityEstimate = SensorFilter.sum(velRing);

        if (velocityEstimate > STEP_THRESHOLD && oldVelocityEstimate <= STEP_THRESHOLD
                && (timeNs - lastStepTimeNs > STEP_DELAY_NS)) {
            if (listener != null) {
                listener.step(timeNs);
            }
            lastStepTimeNs = timeNs;
        }
        oldVelocityEstimate = velocityEstimate;
    }

    /**
     * Receives the steps found by a StepDetector.
     */
    public interface StepListener {
        /**
         * @param timeNs the sensor timestamp of the sample that completed the step, in
         *               nanoseconds.
         */
        void step(long timeNs);
    }
}

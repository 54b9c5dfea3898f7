package com.dorvino.nourish.model.interfaces;

import com.dorvino.nourish.model.bean.ProgressFitnessActivity;

/**
 * Told when a stored ongoing activity has been read back; the argument is null when there was
 * none to restore.
 */
public interface OngoingFitnessActivityReadyListener {
    void onOngoingFitnessActivityReady(ProgressFitnessActivity restoredObject);
}

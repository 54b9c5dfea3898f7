package com.dorvino.calculator.listener;

/**
 * Implemented by the host of the weight pickers (WeightDialogFragment, WeightBottomSheetFragment),
 * which hand back the chosen weight as text.
 */
public interface OnWeightSetListner {
    void onWeightSet(String value);
}

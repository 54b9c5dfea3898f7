package com.dorvino.calculator.listener;

/**
 * Implemented by the host of the height pickers (HeightDialogFragment, HeightBottomSheetFragment),
 * which hand back the chosen height as text.
 */
public interface OnHeightSetListner {
    void onHeightSet(String value);
}

package com.dorvino.calculator.listener;

/**
 * Implemented by the host of the integer pickers (IntegerPickerFragment,
 * IntegerPickerDialogFragment), which hand back the chosen value as text.
 */
public interface OnValueSetListner {
    void onValueSet(String value);
}

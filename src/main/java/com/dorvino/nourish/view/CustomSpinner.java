package com.dorvino.nourish.view;

import android.widget.Spinner;

/**
 * Holds the listener for a spinner's drop-down opening and closing.
 */
public class CustomSpinner {

    public interface OnSpinnerEventsListener {

        void onSpinnerOpened(Spinner spinner);

        void onSpinnerClosed(Spinner spinner);
    }
}

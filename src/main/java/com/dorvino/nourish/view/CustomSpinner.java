package com.dorvino.nourish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that reports when its drop-down opens and closes. Opening is a click on the spinner;
 * closing is seen when the window regains focus from the drop-down.
 */
public class CustomSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {

        void onSpinnerOpened(Spinner spinner);

        void onSpinnerClosed(Spinner spinner);
    }

    private OnSpinnerEventsListener spinnerEventsListener;

    /**
     * True from the click that opens the drop-down until the close is reported.
     */
    private boolean openInitiated = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        this.spinnerEventsListener = listener;
    }

    @Override
    public boolean performClick() {
        openInitiated = true;
        if (spinnerEventsListener != null)
            spinnerEventsListener.onSpinnerOpened(this);
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The drop-down takes focus while it is shown, so focus coming back means it closed.
        if (openInitiated && hasWindowFocus) {
            openInitiated = false;
            if (spinnerEventsListener != null)
                spinnerEventsListener.onSpinnerClosed(this);
        }
    }
}

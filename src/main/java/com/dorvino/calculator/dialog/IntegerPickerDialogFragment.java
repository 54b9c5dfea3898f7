/*
 * Centred dialog with no title bar that lets the user pick one integer with a NumberPicker. The
 * bounds, the starting value and the title all come from the fragment arguments set by
 * newInstance. Done reports the picked value as a decimal string to OnValueSetListner, and does
 * nothing while that listener is null. onAttach takes the listener from the host context, and
 * setOnValueSetListner can replace it.
 */
package com.dorvino.calculator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvino.calculator.listener.OnValueSetListner;
import com.dorvino.nourish.R;

public class IntegerPickerDialogFragment extends DialogFragment {
    private static final String MAX = "max";
    private static final String MIN = "min";
    private static final String VALUE = "value";
    private static final String TITLE = "title";
    private OnValueSetListner onValueSetListner;

    /**
     * Takes the maximum before the minimum, so callers must keep that argument order.
     */
    public static IntegerPickerDialogFragment newInstance(int max, int min, int value, String title ) {
        Bundle args = new Bundle();
        args.putInt(MAX, max);
        args.putInt(MIN, min);
        args.putInt(VALUE, value);
        args.putString(TITLE, title);
        IntegerPickerDialogFragment fragment = new IntegerPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any host that does not implement OnValueSetListner makes attaching throw a
        // RuntimeException.
        if (context instanceof OnValueSetListner) {
            onValueSetListner = (OnValueSetListner)context;
        }
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.integer_bottomsheet, container, false);
        int max = getArguments().getInt(MAX);
        int min  = getArguments().getInt(MIN);
        int value = getArguments().getInt(VALUE);
        // A missing title falls back to an empty string instead of null.
        String title  = getArguments().getString(TITLE, "");
        final NumberPicker agePicker = v.findViewById(R.id.age_picker);
        TextView pickerTittleTv = v.findViewById(R.id.title_tv);
        pickerTittleTv.setText(title);
        Button pickerDoneButton = v.findViewById(R.id.age_done);
        // Both bounds are set before the value, so the starting value is checked against the
        // caller's range rather than the picker's own default range.
        agePicker.setMaxValue(max);
        agePicker.setMinValue(min);
        agePicker.setValue(value);
        pickerDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the callback when setOnValueSetListner has cleared the listener, so a
                // click then has no effect.
                if(onValueSetListner != null) {
                    // The value is sent as text; for example a picked 25 arrives as "25".
                    onValueSetListner.onValueSet(String.valueOf(agePicker.getValue()));
                }
            }
        });
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested on the newly created dialog, before it is shown, so that no title area is
        // reserved.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setOnValueSetListner(OnValueSetListner listner) {
        this.onValueSetListner = listner;
    }
}

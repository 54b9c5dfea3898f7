/*
 * Bottom sheet that lets the user pick one integer with a NumberPicker, styled by the custom
 * bottom sheet theme. The maximum, minimum, starting value and title come from the arguments that
 * newInstance stores. onCreateView reads them and sets up the picker. Done passes the picked value
 * as a decimal string to OnValueSetListner, which onAttach takes from the host context and
 * setOnValueSetListner can replace.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvino.calculator.listener.OnValueSetListner;
import com.dorvino.nourish.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class IntegerPickerFragment extends BottomSheetDialogFragment {
    private static final String MAX = "max";
    private static final String MIN = "min";
    private static final String VALUE = "value";
    private static final String TITLE = "title";
    private OnValueSetListner onValueSetListner;

    /**
     * The maximum comes before the minimum in the parameter list; swapping them gives the picker
     * an inverted range.
     */
    public static IntegerPickerFragment newInstance(int max, int min, int value, String title ) {
        Bundle args = new Bundle();
        args.putInt(MAX, max);
        args.putInt(MIN, min);
        args.putInt(VALUE, value);
        args.putString(TITLE, title);
        IntegerPickerFragment fragment = new IntegerPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that the theme is in place when the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.CustomBottomSheetTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.integer_bottomsheet, container, false);
        int max = getArguments().getInt(MAX);
        int min  = getArguments().getInt(MIN);
        int value = getArguments().getInt(VALUE);
        // A missing title shows as an empty string.
        String title  = getArguments().getString(TITLE, "");
        final NumberPicker agePicker = v.findViewById(R.id.age_picker);
        TextView pickerTittleTv = v.findViewById(R.id.title_tv);
        pickerTittleTv.setText(title);
        Button pickerDoneButton = v.findViewById(R.id.age_done);
        // The starting value is applied last, after both bounds, so it is kept within the
        // requested range.
        agePicker.setMaxValue(max);
        agePicker.setMinValue(min);
        agePicker.setValue(value);
        pickerDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the listener without a null check; the value arrives as text, for example
                // 30 becomes "30".
                onValueSetListner.onValueSet(String.valueOf(agePicker.getValue()));
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement OnValueSetListner throws a
        // RuntimeException.
        if (context instanceof OnValueSetListner) {
            onValueSetListner = (OnValueSetListner)context;
        }
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested on the dialog before it is shown, so the sheet has no title area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setOnValueSetListner(OnValueSetListner listner) {
        this.onValueSetListner = listner;
    }
}

/*
 * Shows a dialog with two number pickers for entering a body weight as a whole part and one
 * decimal digit, labelled in kilograms or pounds by the flag passed to newInstance. The starting
 * weight string and unit flag travel through the fragment arguments and are read back in
 * onCreateView, which splits the weight into the two picker values. Pressing done joins the picker
 * values into a string such as "72.5" and hands it to the OnWeightSetListner, which onAttach takes
 * from the host context and setWeightListner can replace.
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

import androidx.fragment.app.DialogFragment;

import com.dorvino.calculator.listener.OnWeightSetListner;
import com.dorvino.nourish.R;

public class WeightDialogFragment extends DialogFragment {


    public static final String USER_WEIGHT = "user_weight";
    public static final String IS_KG = "is kg checked";
    private String userWeight;
    private boolean isKGChecked;
    private OnWeightSetListner onWeightSetListner;

    /**
     * Stores the weight string and unit flag in the arguments bundle so they survive fragment
     * re-creation; onCreateView reads them back from there.
     */
    public static WeightDialogFragment newInstance(String userWeight,boolean isKg) {
        WeightDialogFragment fragment = new WeightDialogFragment();

        Bundle args = new Bundle();
        args.putString(USER_WEIGHT, userWeight);
        args.putBoolean(IS_KG,isKg);
        fragment.setArguments(args);
        return fragment;
    }

    public WeightDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.weight_bottomsheet, container, false);
        final NumberPicker weightpicker = view.findViewById(R.id.np_weight);
        final NumberPicker decimalpicker = view.findViewById(R.id.decimal_picker);
        TextView units = view.findViewById(R.id.weight_unit);
        Button done = view.findViewById(R.id.weight_done);
        double userWeightDouble;

        // A weight equal to the empty_string resource falls back to a default of 50 for kilograms
        // or 110 for pounds; anything else goes through Double.parseDouble, which throws on
        // non-numeric text.
        userWeight = getArguments().getString(USER_WEIGHT);
        isKGChecked = getArguments().getBoolean(IS_KG);
        String unit;

        if (isKGChecked) {
            if (!userWeight.equals(getResources().getString(R.string.empty_string)))
                userWeightDouble = Double.parseDouble(String.valueOf(userWeight));
            else
                userWeightDouble = 50;
            unit = "Your weight in " + getString(R.string.calc_weight_unit_kg);
        } else {
            if (!String.valueOf(userWeight).equals(getResources().getString(R.string.empty_string)))
                userWeightDouble = Double.parseDouble(userWeight);
            else
                userWeightDouble  = 110.00;
            unit = "Your weight in " + getString(R.string.calc_weight_unit_lbs);
        }
        weightpicker.setMaxValue(999);
        weightpicker.setMinValue(2);
        // Rounds to tenths, then integer-divides by 10 to get the whole part: 72.46 gives 725 / 10
        // = 72, while 72.96 gives 730 / 10 = 73, so a carry from the tenths lands here.
        weightpicker.setValue((int) (Math.round(userWeightDouble * 10) / 10 % 1000));
        decimalpicker.setMinValue(0);
        decimalpicker.setMaxValue(9);
        int value = (int) userWeightDouble;
        // Takes the tenths digit from the fractional part: 72.46 gives round(4.6) = 5, and 72.96
        // gives round(9.6) = 10, which % 10 turns into 0 to match the carried whole part of 73.
        decimalpicker.setValue((int) (Math.round((userWeightDouble - value) * 10) % 10));
        units.setText(unit);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pickers at 72 and 5 give "72.5".
                String weight = weightpicker.getValue() + "." + decimalpicker.getValue();
                onWeightSetListner.onWeightSet(weight);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnWeightSetListner) {
            onWeightSetListner = (OnWeightSetListner) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setWeightListner(OnWeightSetListner listner){
        onWeightSetListner = listner;

    }
}

/*
 * Bottom sheet for entering a weight in kilograms or pounds with two pickers: the whole number (2
 * to 999) and one decimal digit (0 to 9). The starting weight and the unit flag come from the
 * arguments. If the weight matches the empty_string resource, it falls back to 50 in kg mode or
 * 110 in lbs mode. The starting weight is rounded to tenths and split across the two pickers. Done
 * joins them back into a string such as "72.5" for OnWeightSetListner, which onAttach takes from
 * the host context.
 */
package com.dorvino.calculator.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvino.calculator.listener.OnWeightSetListner;
import com.dorvino.nourish.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class WeightBottomSheetFragment extends BottomSheetDialogFragment {
    public static final String USER_WEIGHT = "user_weight";
    public static final String IS_KG = "is kg checked";
    private boolean isKGChecked;
    private String userWeight;
    private OnWeightSetListner onWeightSetListner;

    public static WeightBottomSheetFragment newInstance(String weight, boolean isKgChecked) {
        WeightBottomSheetFragment fragment = new WeightBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(USER_WEIGHT, weight);
        args.putBoolean(IS_KG, isKgChecked);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,R.style.CustomBottomSheetTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.weight_bottomsheet, container, false);
        userWeight = getArguments().getString(USER_WEIGHT);
        isKGChecked = getArguments().getBoolean(IS_KG);

        double weightInDouble = 0;
        String unit="";
        if(isKGChecked){

            // A weight equal to the empty_string resource selects the default; any other text must
            // parse as a double, or parseDouble throws NumberFormatException.
            if(!userWeight.equals(getResources().getString(R.string.empty_string))) {
                weightInDouble = Double.parseDouble(String.valueOf(userWeight));
            }
            else {
                weightInDouble=50d;
            }
            unit = "Your weight in " + getString(R.string.calc_weight_unit_kg);
        }else{

            if(!String.valueOf(userWeight).equals(getResources().getString(R.string.empty_string))){
                weightInDouble=Double.parseDouble(userWeight);
            }
            else
                weightInDouble=110d;
            unit = "Your weight in "+ getString(R.string.calc_weight_unit_lbs);
        }

        final NumberPicker weightNP = view.findViewById(R.id.np_weight);
        final NumberPicker decimalPickNP = view.findViewById(R.id.decimal_picker);
        TextView weightUnitTv = view.findViewById(R.id.weight_unit);
        weightUnitTv.setText(unit);


        Button weightDoneButton = view.findViewById(R.id.weight_done);
        weightNP.setMaxValue(999);
        // The whole-number picker is bounded from 2 to 999, and the value is set only after both
        // bounds.
        weightNP.setMinValue(2);
        // Round to tenths first so a decimal that rounds up to ten carries into the whole part.
        weightInDouble = Math.round(weightInDouble * 10) / 10d;
        // The modulo keeps the whole part below 1000; for example 1234.5 becomes 234. The cast
        // then drops the tenths, so 72.5 sets the picker to 72.
        weightNP.setValue((int) (weightInDouble % 1000.0));
        decimalPickNP.setMinValue(0);
        decimalPickNP.setMaxValue(9);
        // The truncated whole part, used to isolate the tenths below.
        int i = (int)weightInDouble;
        // 72.46 was rounded to 72.5 above, which gives a decimal of 5. 72.96 was rounded to 73.0,
        // which gives a decimal of 0.
        decimalPickNP.setValue((int)(Math.round((weightInDouble - (double) i)*10) % 10));

        weightDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Joins the two pickers with a dot, so 72 and 5 give "72.5". The unit is not
                // included; the caller has to know which unit it asked for.
                String strNum = weightNP.getValue() +"." + decimalPickNP.getValue();
                onWeightSetListner.onWeightSet(strNum);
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
        // Any host that does not implement OnWeightSetListner makes attaching throw a
        // RuntimeException.
        if (context instanceof OnWeightSetListner) {
            onWeightSetListner = (OnWeightSetListner)context;
        }
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    /**
     * Replaces the listener that onAttach took from the host, so results go to the given object
     * instead.
     */
    public void setWeightListner(OnWeightSetListner listner){
        this.onWeightSetListner = listner;
    }
}

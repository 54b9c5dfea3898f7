/*
 * Bottom sheet for picking a height, either in whole centimetres (30 to 211) or in feet (1 to 6)
 * and inches (0 to 11). The starting height and the unit flag travel in the fragment arguments,
 * and onCreateView reads them. In cm mode the height must be an integer string; in feet mode it
 * must look like "5' 7''". Done sends the picked height to OnHeightSetListner in that same format,
 * so the result can be passed straight back into newInstance the next time. onAttach takes the
 * listener from the host, and setOnHeightSetListner can replace it afterwards.
 */
package com.dorvino.calculator.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvino.calculator.listener.OnHeightSetListner;
import com.dorvino.nourish.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class HeightBottomSheetFragment extends BottomSheetDialogFragment {
    public static final String USER_HEIGHT = "user height";
    public static final String IS_CMS="is cms";
    private String userHeight;
    private boolean isCmsChecked;
    private OnHeightSetListner onHeightSetListner;

    /**
     * The values go into the arguments bundle rather than fields, so they are still available when
     * the system recreates the fragment.
     */
    public static HeightBottomSheetFragment newInstance(String height, boolean isChecked) {
        Bundle args = new Bundle();
        args.putString(USER_HEIGHT, height);
        args.putBoolean(IS_CMS, isChecked);
        HeightBottomSheetFragment heightBottomSheetFragment =  new HeightBottomSheetFragment();
        heightBottomSheetFragment.setArguments(args);
        return heightBottomSheetFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, before the dialog is built, so the custom bottom sheet theme takes
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.CustomBottomSheetTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userHeight = getArguments().getString(USER_HEIGHT);
        isCmsChecked = getArguments().getBoolean(IS_CMS);
        View view =  inflater.inflate(R.layout.height_bottomsheet,container,false);

        String unit="";
        int userHeightInInt = 0;
        String heightText = "";

        // In cm mode the stored height must parse as an integer. An empty or non-numeric string
        // throws NumberFormatException here, before the view is returned.
        if (isCmsChecked){
            unit= "cm";
            heightText = "Your height in "+ unit;
            userHeightInInt = Integer.parseInt(userHeight);
        }else{
            unit= "feet and inches";
            heightText ="Your height in " + unit;
            userHeightInInt = 30;
        }
        LinearLayout cmsPickerLayout = view.findViewById(R.id.cmpickerlayout);
        RelativeLayout feetAndIncheslayout = view.findViewById(R.id.feetpickerlayout);
        NumberPicker feetPicker = view.findViewById(R.id.feetpicker);
        NumberPicker inchesPicker = view.findViewById(R.id.inchespicker);
        final NumberPicker cmsPicker = view.findViewById(R.id.cmpicker);
        TextView heightUnitTv = view.findViewById(R.id.heightunit);
        heightUnitTv.setText(heightText);

        // Only the cm branch changes visibility. In feet mode the two layouts keep the visibility
        // set in the layout file.
        if (isCmsChecked){
            feetAndIncheslayout.setVisibility(View.INVISIBLE);
            cmsPickerLayout.setVisibility(View.VISIBLE);
            cmsPicker.setMinValue(30);
            cmsPicker.setMaxValue(211);
            // Set after the range is fixed, so the value is checked against 30 to 211.
            // NumberPicker keeps any value outside that range within the bounds.
            cmsPicker.setValue(userHeightInInt);
        }else{
            // Trace for "5' 7''": splitting on the apostrophe gives "5", " 7" and then empty
            // pieces, which split drops. So index 0 parses to 5 and index 1, once trimmed, to 7. A
            // string with no apostrophe has no index 1 and throws.
            String[] feetAndInches = userHeight.split("'");
            int feet = Integer.parseInt(feetAndInches[0]);
            int inches = Integer.parseInt(feetAndInches[1].trim());
            feetPicker.setMinValue(1);
            feetPicker.setMaxValue(6);
            feetPicker.setValue(feet);
            inchesPicker.setMinValue(0);
            inchesPicker.setMaxValue(11);
            inchesPicker.setValue(inches);
        }

        Button doneBut = view.findViewById(R.id.height_done);
        doneBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCmsChecked){
                    onHeightSetListner.onHeightSet(String.valueOf(cmsPicker.getValue()));
                }else{
                    int feetPickerVal  = feetPicker.getValue();
                    int inchesPickerVal = inchesPicker.getValue();
                    // Produces the same shape the feet branch parses: feet 5 and inches 7 give "5'
                    // 7''".
                    String finalText = String.format("%s' %s''", feetPickerVal, inchesPickerVal);
                    onHeightSetListner.onHeightSet(finalText);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context makes the attach fail
        // with a RuntimeException.
        if (context instanceof OnHeightSetListner) {
            onHeightSetListner = (OnHeightSetListner)context;
        }
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }
    public void setOnHeightSetListner(OnHeightSetListner listner){
        this.onHeightSetListner = listner;
    }
}

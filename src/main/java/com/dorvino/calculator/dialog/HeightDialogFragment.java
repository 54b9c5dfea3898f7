/*
 * Centred dialog with no title bar for picking a height, either in whole centimetres (30 to 211)
 * or in feet (1 to 6) and inches (0 to 11). It reuses the height bottom sheet layout. The unit
 * flag and the starting height come from the fragment arguments. In cm mode the height must be an
 * integer string; in feet mode it must look like "6' 0''". Pressing Done reports the choice to
 * OnHeightSetListner in the same format. onAttach requires the host context to implement the
 * listener, and setOnHeightSetListner can swap it later.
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
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvino.calculator.listener.OnHeightSetListner;
import com.dorvino.nourish.R;

public class HeightDialogFragment extends DialogFragment {
    public static final String USER_HEIGHT = "user height";
    public static final String IS_CMS="is cms";
    private String userHeight;
    private boolean isCmsChecked;
    private OnHeightSetListner onHeightSetListner;

    /**
     * Storing the values in the arguments bundle lets them survive when the fragment is recreated.
     * onCreateView reads them back.
     */
    public static HeightDialogFragment newInstance(String height, boolean isChecked) {
        Bundle args = new Bundle();
        args.putString(USER_HEIGHT, height);
        args.putBoolean(IS_CMS, isChecked);
        HeightDialogFragment dialogFragment =  new HeightDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userHeight = getArguments().getString(USER_HEIGHT);
        isCmsChecked = getArguments().getBoolean(IS_CMS);
        View view =  inflater.inflate(R.layout.height_bottomsheet,container,false);

        String unit="";
        int userHeightInInt = 0;
        String heightText = "";

        // In cm mode the stored height must be an integer string; for example "170" parses to 170,
        // while "" or "5' 7''" throws NumberFormatException.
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

        // Only cm mode toggles the two picker layouts. In feet mode both keep the visibility set
        // in the layout file.
        if (isCmsChecked){
            feetAndIncheslayout.setVisibility(View.INVISIBLE);
            cmsPickerLayout.setVisibility(View.VISIBLE);
            cmsPicker.setMinValue(30);
            cmsPicker.setMaxValue(211);
            // Called after the 30 to 211 range is set, so the starting value is checked against
            // the right bounds; NumberPicker keeps out-of-range values within them.
            cmsPicker.setValue(userHeightInInt);
        }else{
            // For "6' 0''", splitting on the apostrophe gives "6" and " 0" (trailing empty pieces
            // are dropped). Trimming the second piece yields 0 inches. Input without an apostrophe
            // has no second piece and throws.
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
                    // In cm mode the result is just the number, such as "170", which is the same
                    // form the cm branch parses on the next open.
                    onHeightSetListner.onHeightSet(String.valueOf(cmsPicker.getValue()));
                }else{
                    int feetPickerVal  = feetPicker.getValue();
                    int inchesPickerVal = inchesPicker.getValue();
                    // Feet 6 and inches 0 become "6' 0''", so this result parses cleanly if it is
                    // passed back in.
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
        // The host must implement OnHeightSetListner; otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnHeightSetListner) {
            onHeightSetListner = (OnHeightSetListner)context;
        }
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the platform title area so that only the inflated layout shows. The feature is
        // requested on the new dialog before it is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setOnHeightSetListner(OnHeightSetListner listner){
        this.onHeightSetListner = listner;
    }
}

package com.dorvino.nourish.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.provider.Water;
import com.dorvino.nourish.utils.NourishPreferences;

import java.util.List;

/**
 * Water tab of the main screen: the glasses of water drunk on the selected date, out of a day of
 * TOTAL_GLASSES, with buttons to add a glass or take one back, and the daily intake the diet
 * prescribes (the "water_count" preference saved from the offline data).
 * <p>
 * The day is one Water row per clinic id and date. Its waterCount holds the glasses still left,
 * so the sync sends TOTAL_GLASSES - waterCount as the day's water_count. A change marks the day's
 * NourishData unsynced so the next sync sends it.
 */
public class WaterIntakeFragment extends Fragment implements View.OnClickListener {

    /**
     * Glasses in a day; the sync counts the glasses drunk as 12 minus the stored count.
     */
    private static final int TOTAL_GLASSES = 12;

    private TextView mCountTextView;
    private TextView mTargetTextView;
    private ProgressBar mProgressBar;

    public WaterIntakeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment WaterIntakeFragment.
     */
    public static WaterIntakeFragment newInstance() {
        return new WaterIntakeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_water_intake, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCountTextView = (TextView) view.findViewById(R.id.quantity);
        mTargetTextView = (TextView) view.findViewById(R.id.message);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mProgressBar.setMax(TOTAL_GLASSES);
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.subtract).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The date may have changed while this page was away.
        updateWater();
    }

    @Override
    public void onClick(View v) {
        Water water = getWater();
        if (v.getId() == R.id.add) {
            // One more glass drunk, so one fewer left; never below zero.
            if (water.waterCount > 0) {
                water.waterCount--;
            }
        } else if (v.getId() == R.id.subtract) {
            if (water.waterCount < TOTAL_GLASSES) {
                water.waterCount++;
            }
        }
        water.save();
        NourishData.updateSyncFlag(water.date, NourishPreferences.getDietId(getActivity()));
        updateWater();
    }

    /**
     * Shows the glasses drunk on the current date and the prescribed intake.
     */
    public void updateWater() {
        if (getView() == null) {
            return;
        }
        Water water = getWater();
        int drunk = TOTAL_GLASSES - water.waterCount;
        mCountTextView.setText(getString(R.string.water_intake_count, drunk, TOTAL_GLASSES));
        mProgressBar.setProgress(drunk);

        // -1 means no diet has been loaded yet, so there is nothing prescribed to show.
        int prescribed = NourishPreferences.getWaterCount(getActivity());
        if (prescribed >= 0) {
            mTargetTextView.setVisibility(View.VISIBLE);
            mTargetTextView.setText(getString(R.string.water_intake_target, prescribed));
        } else {
            mTargetTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The Water row of the user and current date. A day without one starts with every glass
     * left; the row is only saved once a glass is counted.
     */
    private Water getWater() {
        String clinicId = NourishPreferences.getUserId(getActivity());
        String date = NourishPreferences.getCurrentDate(getActivity());
        List<Water> waterList = Water.find(Water.class, "clinic_id = ? and date = ?", clinicId, date);
        if (waterList.size() > 0) {
            return waterList.get(0);
        }
        Water water = new Water();
        water.clinicId = clinicId;
        water.date = date;
        water.waterCount = TOTAL_GLASSES;
        return water;
    }
}

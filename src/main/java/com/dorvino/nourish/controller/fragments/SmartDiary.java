package com.dorvino.nourish.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.NourishConstants;

/**
 * Smart diary tab of the main screen. It is only a frame: the diary screens (MealFragment first,
 * then GridFragment, SmartDietFragment, the end-of-day screens...) replace each other in its
 * R.id.group container. They are added through the host's fragment manager, because the host
 * looks them up there by id and tag and pops their back stack entries on every page change.
 */
public class SmartDiary extends Fragment {

    /**
     * Section time of the planned meal to open (set by MainScreenActivity from a notification
     * redirect before it switches to this tab). It is passed once to MealFragment as
     * EXTRA_OPEN_SECTION_TIME and then cleared, so later visits open the plain meal list.
     */
    public String redirectTime;

    public SmartDiary() {
        // Required empty public constructor
    }

    /**
     * Factory method (spelled like MealFragment.newInstant).
     *
     * @return A new instance of fragment SmartDiary.
     */
    public static SmartDiary newInstant() {
        return new SmartDiary();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_diary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view of this tab starts again from the meal list; the diary screens pushed
        // above it were popped by the host when the page changed.
        MealFragment mealFragment = MealFragment.newInstant();
        if (!TextUtils.isEmpty(redirectTime)) {
            Bundle arguments = new Bundle();
            arguments.putString(MealFragment.EXTRA_OPEN_SECTION_TIME, redirectTime);
            mealFragment.setArguments(arguments);
            redirectTime = null;
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.group, mealFragment, NourishConstants.Tag.MEAL_FRAGMENT);
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the pager drops this page, the diary screen in R.id.group goes too: it lives in the
        // host's fragment manager, which would otherwise keep it without its container.
        if (isRemoving()) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.group);
            if (fragment != null) {
                getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }
}

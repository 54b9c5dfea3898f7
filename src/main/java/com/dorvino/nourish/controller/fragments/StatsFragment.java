package com.dorvino.nourish.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.QuotaRemainingAdapter;
import com.dorvino.nourish.model.provider.QuotaRemaining;
import com.dorvino.nourish.utils.NourishPreferences;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stats tab of the main screen: the day's food log, its instant feedback and the remaining quota,
 * one at a time under a tab bar. The food log and the feedback are the FoodLogFragment and
 * FeedbackFragment, shown as child fragments; the remaining quota is a list of the selected
 * date's prescribed QuotaRemaining rows.
 */
public class StatsFragment extends Fragment {

    /**
     * The tabs other screens can open (through showStatsFragment of the host).
     */
    public enum StatsTab {
        INSTANT_FEEDBACK_TAB, QUOTA_REMAINING_TAB
    }

    /**
     * Tab positions, in tab bar order.
     */
    private static final int FOOD_LOG_POSITION = 0;
    private static final int INSTANT_FEEDBACK_POSITION = 1;
    private static final int QUOTA_REMAINING_POSITION = 2;

    private TabLayout mTabLayout;
    private View mChildContainer;
    private View mQuotaContainer;
    private ListView mQuotaListView;

    /**
     * Position of the tab shown. Kept in the instance, because the pager hands out the same
     * instance again when it recreates this page, so the page comes back on the same tab. A
     * changeTab before the view exists only sets it.
     */
    private int currentPosition = FOOD_LOG_POSITION;

    public StatsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment StatsFragment.
     */
    public static StatsFragment newInstance() {
        return new StatsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mChildContainer = view.findViewById(R.id.stats_container);
        mQuotaContainer = view.findViewById(R.id.quota_container);
        mQuotaListView = (ListView) view.findViewById(R.id.quota_list);
        mQuotaListView.setEmptyView(view.findViewById(R.id.quota_empty));
        mQuotaListView.setAdapter(new QuotaRemainingAdapter(getActivity(), R.layout.cell_quota_remaining, new ArrayList<QuotaRemaining>()));

        // Added before the listener, so adding the first tab does not show it.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.stats_tab_food_log));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.stats_tab_instant_feedback));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.stats_tab_quota_remaining));
        mTabLayout.getTabAt(currentPosition).select();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateStatsTab();
            }
        });
        showTab(currentPosition);
    }

    /**
     * Selects the given tab. The tab is also refreshed when it is already the one shown, since
     * callers open it right after recording a meal.
     */
    public void changeTab(StatsTab tab) {
        int position = (tab == StatsTab.INSTANT_FEEDBACK_TAB) ? INSTANT_FEEDBACK_POSITION : QUOTA_REMAINING_POSITION;
        if (mTabLayout == null || getView() == null) {
            currentPosition = position;
        } else if (mTabLayout.getSelectedTabPosition() == position) {
            updateStatsTab();
        } else {
            // Fires onTabSelected, which shows it.
            mTabLayout.getTabAt(position).select();
        }
    }

    /**
     * Reloads the tab shown, for the current date and diet in the preferences.
     */
    public void updateStatsTab() {
        if (getView() == null) {
            return;
        }
        switch (currentPosition) {
            case FOOD_LOG_POSITION: {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(FoodLogFragment.TAG);
                if (fragment != null && fragment.isResumed()) {
                    ((FoodLogFragment) fragment).updateListView();
                }
                break;
            }
            case INSTANT_FEEDBACK_POSITION: {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(FeedbackFragment.TAG);
                if (fragment != null && fragment.isResumed()) {
                    ((FeedbackFragment) fragment).updateListView();
                }
                break;
            }
            case QUOTA_REMAINING_POSITION:
                updateQuotaList();
                break;
        }
    }

    /**
     * Shows the tab at the given position. The two list fragments are created anew, so they load
     * the current data in their onResume.
     */
    private void showTab(int position) {
        currentPosition = position;
        if (position == QUOTA_REMAINING_POSITION) {
            mChildContainer.setVisibility(View.GONE);
            mQuotaContainer.setVisibility(View.VISIBLE);
            updateQuotaList();
            // The child fragment is removed, so a hidden list does not keep reloading.
            Fragment child = getChildFragmentManager().findFragmentById(R.id.stats_container);
            if (child != null) {
                getChildFragmentManager().beginTransaction().remove(child).commit();
            }
        } else {
            mQuotaContainer.setVisibility(View.GONE);
            mChildContainer.setVisibility(View.VISIBLE);
            Fragment fragment;
            String tag;
            if (position == FOOD_LOG_POSITION) {
                fragment = new FoodLogFragment();
                tag = FoodLogFragment.TAG;
            } else {
                fragment = new FeedbackFragment();
                tag = FeedbackFragment.TAG;
            }
            getChildFragmentManager().beginTransaction().replace(R.id.stats_container, fragment, tag).commit();
        }
    }

    /**
     * Fills the quota list with the prescribed rows of the current diet and date. Oil and Other
     * carry no quota to show and are left out, as in the remaining-quota alert.
     */
    private void updateQuotaList() {
        QuotaRemainingAdapter adapter = (QuotaRemainingAdapter) mQuotaListView.getAdapter();
        adapter.clear();
        List<QuotaRemaining> quotaRemainingList = QuotaRemaining.find(QuotaRemaining.class, "diet_id = ? and date = ?",
                NourishPreferences.getDietId(getActivity()), NourishPreferences.getCurrentDate(getActivity()));
        for (QuotaRemaining quotaRemaining : quotaRemainingList) {
            if (quotaRemaining.getPrescribed() && !quotaRemaining.getFoodName().equals("Oil")
                    && !quotaRemaining.getFoodName().equals("Other")) {
                adapter.add(quotaRemaining);
            }
        }
        adapter.notifyDataSetChanged();
    }
}

package com.dorvino.nourish.model.interfaces;

import com.dorvino.nourish.controller.fragments.StatsFragment;

/**
 * Implemented by the main screen so its fragments can switch to the stats tab and reschedule the
 * meal notifications.
 */
public interface FragmentChangeListener {

    void showStatsFragment(StatsFragment.StatsTab tab);

    void updateNotificationService();
}

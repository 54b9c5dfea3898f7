package com.dorvino.nourish.controller.activities.nourishcoin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.HomeUpActivity;
import com.dorvino.nourish.controller.fragments.nourishcoin.NourishCoinFragment;
import com.dorvino.nourish.controller.fragments.nourishcoin.PaceFragment;
import com.dorvino.nourish.controller.fragments.nourishcoin.StepTrackingFragment;
import com.dorvino.nourish.utils.NourishConstants;
import com.google.android.material.tabs.TabLayout;

/**
 * Live tracking. Three pages share one container and a tab bar: the tracking screen
 * (StepTrackingFragment), the pace per distance interval of the running activity (PaceFragment,
 * fed by the service's point broadcasts, since this host gives it no finished activity) and the
 * NourishCoin step count (NourishCoinFragment). The pages are added once and only shown or hidden,
 * so tracking keeps its state while another page is open.
 * <p>
 * StepTrackingFragment puts its own Toolbar in as the action bar, so this activity needs a theme
 * without a window action bar.
 */
public class NourishCoinMainActivity extends HomeUpActivity implements TabLayout.OnTabSelectedListener {

    private static final String[] PAGE_TAGS = {"StepTrackingFragment", "PaceFragment", "NourishCoinFragment"};

    private TabLayout mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nourish_coin_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            Fragment pace = PaceFragment.newInstance(false);
            Fragment coin = NourishCoinFragment.newInstance();
            fragmentManager.beginTransaction()
                    .add(R.id.nourish_coin_container, StepTrackingFragment.newInstance(), PAGE_TAGS[0])
                    .add(R.id.nourish_coin_container, pace, PAGE_TAGS[1])
                    .add(R.id.nourish_coin_container, coin, PAGE_TAGS[2])
                    .hide(pace)
                    .hide(coin)
                    .commit();
        }

        mTabs = findViewById(R.id.nourish_coin_tabs);
        mTabs.addTab(mTabs.newTab().setText(R.string.nourish_coin_tab_tracking));
        mTabs.addTab(mTabs.newTab().setText(R.string.nourish_coin_tab_pace));
        mTabs.addTab(mTabs.newTab().setText(R.string.nourish_coin_tab_coin));
        mTabs.addOnTabSelectedListener(this);
        if (savedInstanceState != null) {
            // The tab bar starts on tracking again, so the restored pages follow it.
            onTabSelected(mTabs.getTabAt(0));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < PAGE_TAGS.length; i++) {
            Fragment page = fragmentManager.findFragmentByTag(PAGE_TAGS[i]);
            if (page != null) {
                if (i == tab.getPosition()) {
                    transaction.show(page);
                } else {
                    transaction.hide(page);
                }
            }
        }
        transaction.commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * The tracking page asks for the location permission with request code 2 and learns of a
     * grant only through this broadcast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; requestCode == 2 && i < grantResults.length; i++) {
            // Fine or coarse: either one lets tracking start.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                sendBroadcast(new Intent(NourishConstants.INTENT_LOCATION_PERMISSION_GRANTED).setPackage(getPackageName()));
                break;
            }
        }
    }

    /**
     * Back from the pace or coin page returns to tracking first.
     */
    @Override
    public void onBackPressed() {
        if (mTabs.getSelectedTabPosition() > 0) {
            mTabs.getTabAt(0).select();
        } else {
            super.onBackPressed();
        }
    }
}

package com.dorvino.nourish.controller.activities.nourishcoin;

import android.os.Bundle;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.HomeUpActivity;
import com.dorvino.nourish.controller.fragments.nourishcoin.ResultFragment;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.interfaces.ActivityCategoryCallback;
import com.dorvino.nourish.model.provider.TrackingActivtyEntity;
import com.dorvino.nourish.utils.StringUtil;

/**
 * Results of a finished live activity. The activity is the stored one whose id comes in the
 * "activity_id" extra (the id TrackingService hands to LaunchResultsReceiver); it is given to
 * ResultFragment, which adds the route map (ResultMapContainerFragment) itself, through
 * ActivityCategoryCallback. Without a matching stored activity the screen closes.
 */
public class ResultActivity extends HomeUpActivity implements ActivityCategoryCallback {

    private static final String RESULT_FRAGMENT_TAG = "ResultFragment";

    private ActivityCategory mActivityCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity has to be known before the fragment manager restores ResultFragment.
        mActivityCategory = findActivityCategory(getIntent().getLongExtra("activity_id", -1));
        super.onCreate(savedInstanceState);
        if (mActivityCategory == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_result);

        showHomeUp(mActivityCategory.getTitle());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.result_container, ResultFragment.newInstance(), RESULT_FRAGMENT_TAG)
                    .commit();
        }
    }

    private ActivityCategory findActivityCategory(long activityId) {
        TrackingActivtyEntity entity = TrackingActivtyEntity.findById(TrackingActivtyEntity.class, activityId);
        return entity == null ? null : entity.toActivityCategory(getApplicationContext());
    }

    @Override
    public ActivityCategory getActivityCategory() {
        return mActivityCategory;
    }

    /**
     * The altitude samples of the route, from the activity's ";"-separated altitude list; null
     * when it has none.
     */
    public String[] getAltitudeValues() {
        if (mActivityCategory == null || StringUtil.isNullOrEmpty(mActivityCategory.getAltitude())) {
            return null;
        }
        return mActivityCategory.getAltitude().split(";");
    }

    /**
     * Back first leaves a full-screen map.
     */
    @Override
    public void onBackPressed() {
        ResultFragment resultFragment = (ResultFragment) getSupportFragmentManager().findFragmentByTag(RESULT_FRAGMENT_TAG);
        if (resultFragment != null && resultFragment.isMapFullscreen()) {
            resultFragment.exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }
}

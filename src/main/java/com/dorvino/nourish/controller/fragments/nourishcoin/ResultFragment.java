/*
 * Shows the finished summary of one recorded fitness activity. onCreateView takes the
 * ActivityCategory from the host activity, binds every view, then calls applyData to fill the
 * duration, distance, speed, heart rate, altitude and step tiles. After layout, applyData either
 * embeds a ResultMapContainerFragment, offset by the measured gap between screen center and map
 * center, or draws a colored placeholder when there is no GPS location. Tapping the map area
 * slides the stats out and makes the map fullscreen; onExitFullScreenClicked from the map fragment
 * reverses this. One broadcast receiver re-renders the step tiles when premium status changes;
 * another updates the public-share indicators when the feed reports this activity.
 */
package com.dorvino.nourish.controller.fragments.nourishcoin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.nourishcoin.ResultActivity;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.interfaces.ActivityCategoryCallback;
import com.dorvino.nourish.utils.CalculationUtil;
import com.dorvino.nourish.utils.ImageUtil;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.TempConstant;
import com.dorvino.nourish.utils.nourishcoin.ActivityUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormat;

/**
 * Acts as its own click listener, slide-out animation listener and map fragment control listener,
 * so those callbacks all land in this instance.
 */
public class ResultFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener,
		ResultMapContainerFragment.ControlClickListener {

	/**
	 * Is registered on the host activity in onCreateView and unregistered in onDestroyView; the
	 * same instance must be kept so the unregister call matches.
	 */
	private UpdateReceiver updateReceiver;
	
	private View heartRateContainer;
	private TextView tvActivityNameDuration;
	private TextView tvCityDate;
	private View maxHeartRateContainer;
	private ImageView ivActivityIcon;
	private LinearLayout llSnapContainer;
	private Button btnSaveActivity;
	private View altitudeContainer;
	private View maxSpeedContainer;
	private TextView durationValue;
	private TextView distanceValue;
	private TextView caloriesValue;
	private TextView pauseValue;
	private TextView maxHeartRateValue;
	private TextView speedMaxValue;
	private TextView speedAvgValue;
	private TextView heartRateValue;
	private TextView paceValue;
	private TextView altitudeValue;
	private TextView stepsPerMinuteValue, totalStepsValue;
	private View totalStepsContainer, stepsPerMinuteContainer;
	private View screenCenter;
	private LinearLayout llNoSnap;
	/**
	 * Is set true when the map takes over the screen and false in exitFullscreen; it is read
	 * through isMapFullscreen().
	 */
	private boolean isMapFullscreen;
	private View totalStepsPremiumIndicator;
	private View stepsPerMinutePremiumIndicator;
	private View btnFeed;
	/**
	 * Is created once in onResume and reused across each pause/resume cycle; it is registered in
	 * onResume and unregistered in onPause.
	 */
	private FeedUpdateReceiver feedReceiver;
	/**
	 * Stops onClick from restarting the slide-out while it runs; onAnimationEnd clears it.
	 */
	private boolean isAnimationSlideOutActive;
	private Animation slideIn;
	private Animation slideOut; 
	private View scrollView; 
	private View view;
	/**
	 * Child map fragment; it is created only when the activity has a GPS connection and a
	 * non-empty latitude, otherwise it stays null. exitFullscreen calls it without a null check,
	 * so it must only run after the map was shown.
	 */
	private ResultMapContainerFragment fragment;
	private ActivityCategory activityCategory;
	private View mapCenter;
	private View containerLocation;
	private TextView tvLocation;
	private TextView tvNote;
	private ImageView ivSnap;
	/**
	 * Rounds to one decimal (12.34 becomes "12.3"); the zero-digit format below rounds to a whole
	 * number (123.6 becomes "124").
	 */
	private DecimalFormat formatOneDigits = new DecimalFormat("0.0");
	private DecimalFormat formatZeroDigits = new DecimalFormat("0");
	/**
	 * Is read once in onCreate; applyData uses it to choose between mi/mph/ft and km/km/h/m.
	 */
	private boolean imperialSystemActivated;
	private View mapSpacer;
	private View rlDistanceContainer;
	private View rlAvSpeedContainer;
	private View rlPaceContainer;
	private View llShareIndicator;
	private View elevationGainContainer;
	private TextView elevationGainValue;
	private int mSecretDurationCounter = 0;


	/**
	 * Returns null when the fragment is detached; otherwise the host must implement
	 * ActivityCategoryCallback, or the cast throws ClassCastException.
	 */
	private ActivityCategory getFitnessActivity(){
		if(getActivity() == null) return null;
		return ((ActivityCategoryCallback)getActivity()).getActivityCategory();
	}
	
	
	/**
	 * Takes no arguments because the data comes from the host activity through getFitnessActivity.
	 */
	public static Fragment newInstance(){
		Fragment fragment = new ResultFragment();
		return fragment;
	}
	
	/**
	 * Requires a non-null activityCategory and the views bound in onCreateView; it runs from
	 * onCreateView and again from onFitnessActivityChanged.
	 */
	private void applyData() {
		tvActivityNameDuration.setText(activityCategory.getFormattedTimeWithActivityName());
		tvCityDate.setText(activityCategory.getFormattedCityDateTime());
		
		ivActivityIcon.setImageDrawable(ImageUtil.getActivityIcon(activityCategory.getType(),
				getActivity().getApplicationContext()));
		
		RelativeLayout pauseIndicator = (RelativeLayout) view.findViewById(R.id.pause_container);
		if (activityCategory.getPauseTime() > 0){
			pauseIndicator.setVisibility(View.VISIBLE);
		}else {
			pauseIndicator.setVisibility(View.GONE);
		}

		// Uses the same GPS-plus-latitude test as the layout listener below, so the spacer is
		// clickable only when a map fragment will exist.
		if(activityCategory.isGpsConnection() && activityCategory.getLatitude() != null && activityCategory.getLatitude().length() > 0){
			mapSpacer.setOnClickListener(this);
		}
		
		// Waits for layout because screen positions are only valid after measuring; the listener
		// removes itself on its first call, so it runs once per applyData.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
	
				int top = 0;
				
				int[] location = new int[2];
				int[] location2 = new int[2];
				
				try {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					mapCenter.getLocationOnScreen(location);
					screenCenter.getLocationOnScreen(location2);
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
					return;
				}

				// Only the y values of the [x, y] arrays are used. For example, screen center y
				// 1200 and map center y 400 give (1200 - 400) * 3.1 = 2480 as the offset passed to
				// the map fragment.
				top = location2[1];
				int testheight = location[1];
				// map offset derived from the distance between screen center and map center
				int offet = (int)((top - testheight) * 3.1f);
				
				
				if(activityCategory.isGpsConnection() && activityCategory.getLatitude() != null && activityCategory.getLatitude().length() > 0){

					fragment = ResultMapContainerFragment.newInstance(offet);

					fragment.setControlClickListener(ResultFragment.this);

					// commit() schedules the replacement, so the map fragment attaches after this
					// callback returns; the banner is then hidden.
					getChildFragmentManager().beginTransaction().replace(R.id.map_container, fragment).commit();

					View banner = view.findViewById(R.id.ll_banner);
					banner.setVisibility(View.GONE);
				}else {
					// Without a location there is no map, so the area shows the title, icon, a
					// gradient built from the activity's light and dark colors and a reveal
					// animation, and the map progress bar is hidden.
					int color = ActivityCategory.getActivityColor(
							activityCategory.getType(), getContext().getApplicationContext());
					int darkColor = ActivityCategory.getActivityDarkColor(activityCategory.getType(),
							getActivity().getApplicationContext());

					ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
					TextView tvTitle = (TextView) view.findViewById(R.id.tv_activity_name_standalone);
					tvTitle.setVisibility(View.VISIBLE);
					tvTitle.setText(activityCategory.getTitle());
					
					View simpleLayoutContainer = view.findViewById(R.id.ll_activity_name_container);
					simpleLayoutContainer.setVisibility(View.GONE);
					
					View progressBar = view.findViewById(R.id.pb_map);
					progressBar.setVisibility(View.GONE);
					
					ivIcon.setBackground(ImageUtil.getActivityIconBackground(
							activityCategory.getType(), getActivity().getApplicationContext()));
					ivIcon.setImageDrawable(ImageUtil.getActivityIcon(activityCategory.getType(),
							getActivity().getApplicationContext()));
					mapSpacer.setBackground(ImageUtil.generateGradientDrawable(color, darkColor));
					
					ActivityUtil.playRevealAnimation(mapSpacer, null, color);
				}

			}
		});

		
		
		durationValue.setText(activityCategory.getFormattedDuration());
		caloriesValue.setText(String.valueOf(activityCategory.getCalories()) + " " +  getResources().getString(R.string.unit_kcal));

		// Values are taken already converted from the model, getMiles or getKilometer, and only
		// the unit label changes.
		if(imperialSystemActivated){
			distanceValue.setText(activityCategory.getMiles() + " " +  getResources().getString(R.string.unit_mi_short));
		}else{
			distanceValue.setText(activityCategory.getKilometer() + " " +  getResources().getString(R.string.unit_km_short));
		}
		
		// Fills the step tiles; it runs again whenever premium status changes.
		updateStepsLayout();
		
		// Hides the location row when the city is null or empty.
		if(StringUtil.isNullOrEmpty(activityCategory.getLocalizedCity())){
			containerLocation.setVisibility(View.GONE);
		}else {
			containerLocation.setVisibility(View.VISIBLE);
			tvLocation.setText(activityCategory.getLocalizedCity());
		}

		// Heart-rate samples are one ";"-separated string, and each entry must parse as an
		// integer. For "100;120;140": sum 360, max 140, average 360 / 3 = 120. The rows are made
		// visible only when max > 0.
		if(activityCategory.getHeartRateValues() != null){
			String[] array = activityCategory.getHeartRateValues().split(";");
		
			int sum = 0;
			int max = 0;
			for(String number : array){
				int value = Integer.parseInt(number);
				sum += value;
				max = Math.max(max, value);
			}
			if(max > 0){
				// Integer division truncates the average: "100;101" gives 201 / 2 = 100 bpm.
				String strAverage = String.valueOf(sum / array.length) + " bpm";
				String strMax = String.valueOf(max);
				heartRateContainer.setVisibility(View.VISIBLE);
				maxHeartRateContainer.setVisibility(View.VISIBLE);
				heartRateValue.setText(strAverage);
				maxHeartRateValue.setText(strMax + " bpm");
			}
		}
		
		// Matches the visibility rule at the top: the pause text is set only when the pause
		// container was shown.
		if (activityCategory.getPauseTime() > 0){
			pauseValue.setText(activityCategory.getFormattedPauseTime());
		}
		
		if(activityCategory.getMaxVelocity() > 0){
			// Max velocity is stored in km/h and converted to mph only for imperial display.
			if(imperialSystemActivated){
				String maxText = formatOneDigits.format(CalculationUtil.convertKmhToMph(activityCategory.getMaxVelocity()));
				speedMaxValue.setText(maxText + " mph");
			}else{
				String maxText = formatOneDigits.format(activityCategory.getMaxVelocity());
				speedMaxValue.setText(maxText + " km/h");
			}
		}else{
			// the phone could't determine the max speed, so i hide the element.
			maxSpeedContainer.setVisibility(View.GONE);
		}
		
		// Average speed is always shown; the imperial value comes straight from
		// getAverageVelocityMph, with no conversion here.
		if(imperialSystemActivated){
			String avrText = formatOneDigits.format(activityCategory.getAverageVelocityMph());
			speedAvgValue.setText(avrText + " mph");
		}else{
			String avrText = formatOneDigits.format(activityCategory.getAverageVelocity());
			speedAvgValue.setText(avrText + " km/h");
		}

		paceValue.setText(StringUtil.getActivityPaceString(getActivity(), activityCategory, true));
		
		// The host must be a ResultActivity, since the altitude samples come from it and not from
		// the model.
		ResultActivity activity = (ResultActivity) getActivity();
		String[] altitudes = activity.getAltitudeValues();
		
		// Needs at least five altitude samples to show the average. Elevation gain is shown only
		// when positive and printed as stored, with only the unit label switched.
		if(altitudes != null && altitudes.length > 4){
			if(imperialSystemActivated){
				String altitudeText = formatZeroDigits.format(CalculationUtil.convertMeterToFeet(CalculationUtil.calculateAverageAltitude(altitudes)));
				altitudeValue.setText(altitudeText + " ft");
			}else{
				String altitudeText = formatZeroDigits.format(CalculationUtil.calculateAverageAltitude(altitudes)) + " m";
				altitudeValue.setText(altitudeText);
			}

			final int elevationGain = activityCategory.getElevationGain();
			if(elevationGain > 0){
				elevationGainValue.setText(String.valueOf(elevationGain) + " " + ((imperialSystemActivated) ? "ft" : "m"));
			}
		}else{
			// the phone could't measure the altitude, so i hide the element.
			altitudeContainer.setVisibility(View.GONE);
		}

		// Activities that were not GPS-tracked have no meaningful distance, average speed or pace,
		// so those three tiles are hidden.
		if(!activityCategory.isGpsTracked()){
			rlDistanceContainer.setVisibility(View.GONE);
			rlAvSpeedContainer.setVisibility(View.GONE);
			rlPaceContainer.setVisibility(View.GONE);
		}

	}
	
	private void onPublished(){
		updatePublicStatus();
	}

	/**
	 * Listens for feed updates and refreshes the share indicators only when the broadcast names
	 * this activity's global id.
	 */
	private class FeedUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;

			// Returns early unless the action matches and a "global_id" extra is present, so
			// globalId below is looked up only when the extra exists.
			if(!"com.dorvino.nourish.INTENT_FEED_ACTIVITY_UPDATED".equals(intent.getAction())) return;
			if(!intent.hasExtra("global_id")) return;

			String globalId = intent.getStringExtra("global_id");
			if(globalId.equals(activityCategory.getGlobalId())){
				onPublished();
			}
		}

	}
	
	/**
	 * The share indicator and the feed button both follow isPublicActivity, so they are always
	 * shown or hidden together.
	 */
	private void updatePublicStatus(){
		llShareIndicator.setVisibility((activityCategory.isPublicActivity()) ? View.VISIBLE : View.GONE);
		btnFeed.setVisibility((activityCategory.isPublicActivity()) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * updates the layout steps container visibility and content (click listener)
	 */
	private void updateStepsLayout() {
		// Resets both step tiles to a plain visible state first, so repeated calls from the
		// premium receiver start from the same state whatever the last render left.
		totalStepsContainer.setVisibility(View.VISIBLE);
		stepsPerMinuteContainer.setVisibility(View.VISIBLE);
		totalStepsContainer.setBackground(null);
		stepsPerMinuteContainer.setBackground(null);
		totalStepsContainer.setOnClickListener(null);
		stepsPerMinuteContainer.setOnClickListener(null);
		totalStepsValue.setVisibility(View.VISIBLE);
		stepsPerMinuteValue.setVisibility(View.VISIBLE);
		totalStepsPremiumIndicator.setVisibility(View.GONE);
		stepsPerMinutePremiumIndicator.setVisibility(View.GONE);
		totalStepsValue.setText(String.valueOf(activityCategory.getStepCount()));
		stepsPerMinuteValue.setText(StringUtil.getActivityStepsPerMinuteString(activityCategory.getStepCount(), activityCategory.getDuration()));

		// With zero steps both tiles are hidden, whatever the premium state.
		if(activityCategory.getStepCount() > 0){
			totalStepsContainer.setVisibility(View.VISIBLE);
			stepsPerMinuteContainer.setVisibility(View.VISIBLE);

			// Premium users see the numbers; other users get the premium indicators, hidden values
			// and containers that send clicks to onClick.
			if(TempConstant.is_premium_active){
				totalStepsContainer.setBackground(null);
				stepsPerMinuteContainer.setBackground(null);
				totalStepsContainer.setOnClickListener(null);
				stepsPerMinuteContainer.setOnClickListener(null);
				totalStepsValue.setVisibility(View.VISIBLE);
				stepsPerMinuteValue.setVisibility(View.VISIBLE);
				totalStepsPremiumIndicator.setVisibility(View.GONE);
				stepsPerMinutePremiumIndicator.setVisibility(View.GONE);
				totalStepsValue.setText(String.valueOf(activityCategory.getStepCount()));
				stepsPerMinuteValue.setText(StringUtil.getActivityStepsPerMinuteString(activityCategory.getStepCount(), activityCategory.getDuration()));
			}else{
				totalStepsContainer.setOnClickListener(this);
				stepsPerMinuteContainer.setOnClickListener(this);
				totalStepsPremiumIndicator.setVisibility(View.VISIBLE);
				stepsPerMinutePremiumIndicator.setVisibility(View.VISIBLE);
				totalStepsValue.setVisibility(View.GONE);
				stepsPerMinuteValue.setVisibility(View.GONE);
			}
		}else{
			totalStepsContainer.setVisibility(View.GONE);
			stepsPerMinuteContainer.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the map spacer is handled; clicks from the other views registered with this
		// listener fall through with no effect here.
		if(v.getId() == R.id.map_spacer){
			if(isAnimationSlideOutActive) return;

			// With no map fragment the click does nothing, so the stats never slide away over an
			// empty map area.
			if(fragment != null){
				fragment.focusMapFullscreen();
				// The scroll view and save button are hidden in onAnimationEnd, after the
				// slide-out finishes, not here.
				scrollView.startAnimation(slideOut);
				isAnimationSlideOutActive = true;
				isMapFullscreen = true;
				return;
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only slideOut has this listener, so this runs only after the map goes fullscreen.
		scrollView.setVisibility(View.GONE);
		btnSaveActivity.setVisibility(View.GONE);
		isAnimationSlideOutActive = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The unit preference is read once; a change while this fragment lives is not picked up.
		imperialSystemActivated = NourishPreferences.isImperialSystemActivated(getContext().getApplicationContext());
		setHasOptionsMenu(true);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Must come before applyData, which reads activityCategory throughout.
		activityCategory = getFitnessActivity();
		
		updateReceiver = new UpdateReceiver();
		// The premium receiver stays registered from view creation until onDestroyView, so it can
		// also fire while the fragment is paused.
		IntentFilter filter2 = new IntentFilter("com.dorvino.nourish.INTENT_PREMIUM_STATUS_CHANGED");
		getActivity().registerReceiver(updateReceiver, filter2);
		
		slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.map_slide_in);
		slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.map_slide_out);
		
		// Inflating with a null root means the root layout parameters in the XML are not applied.
		view = inflater.inflate(R.layout.result_fragment, null);

		heartRateValue = (TextView) view.findViewById(R.id.heart_rate_value);
		maxHeartRateValue = (TextView) view.findViewById(R.id.max_heart_rate_value);
		durationValue = (TextView) view.findViewById(R.id.tv_duration_value);
		distanceValue = (TextView) view.findViewById(R.id.tv_distance_value);
		caloriesValue = (TextView) view.findViewById(R.id.tv_calories_value);
		speedMaxValue = (TextView) view.findViewById(R.id.speed_max_value);
		speedAvgValue = (TextView) view.findViewById(R.id.speed_value);
		paceValue = (TextView) view.findViewById(R.id.pace_value);
		pauseValue = (TextView) view.findViewById(R.id.pause_value);
		altitudeValue = (TextView) view.findViewById(R.id.altitude_value);
		elevationGainValue = (TextView) view.findViewById(R.id.elevation_gain_value);
		totalStepsValue = (TextView) view.findViewById(R.id.total_steps_value);
		stepsPerMinuteValue = (TextView) view.findViewById(R.id.steps_per_minute_value);
		
		altitudeContainer = view.findViewById(R.id.altitude_container);
		maxSpeedContainer = view.findViewById(R.id.max_speed_container);
		rlAvSpeedContainer = view.findViewById(R.id.rl_av_speed_container);
		rlPaceContainer = view.findViewById(R.id.rl_pace_container);
		
		totalStepsPremiumIndicator = view.findViewById(R.id.premium_indicator);
		stepsPerMinutePremiumIndicator = view.findViewById(R.id.premium_indicator2);
		llShareIndicator = view.findViewById(R.id.ll_share_indicator);
		btnFeed = view.findViewById(R.id.btn_feed);
		rlDistanceContainer = view.findViewById(R.id.rl_distance_container);
		mapCenter = view.findViewById(R.id.map_center);
		screenCenter = view.findViewById(R.id.screen_center);
		mapSpacer = view.findViewById(R.id.map_spacer);
		scrollView = view.findViewById(R.id.scroll_view);
		elevationGainContainer = view.findViewById(R.id.elevation_gain_container);
		heartRateContainer = view.findViewById(R.id.heart_rate_container);
		maxHeartRateContainer = view.findViewById(R.id.max_heart_rate_container);
		totalStepsContainer = view.findViewById(R.id.total_steps_container);
		stepsPerMinuteContainer = view.findViewById(R.id.steps_per_minute_container);
		containerLocation = view.findViewById(R.id.container_location);
		tvLocation = (TextView) view.findViewById(R.id.tvLocation);
		ivSnap = (ImageView) view.findViewById(R.id.ivSnap);
		ivActivityIcon = (ImageView) view.findViewById(R.id.ivActivityIcon);
		tvNote = (TextView) view.findViewById(R.id.tvNote);
		tvActivityNameDuration = (TextView) view.findViewById(R.id.tvActivity_name_duration);
		tvCityDate = (TextView) view.findViewById(R.id.tv_city_date);
		llNoSnap = (LinearLayout) view.findViewById(R.id.llNoSnap);
		llSnapContainer = (LinearLayout) view.findViewById(R.id.llSnapContainer);
		btnSaveActivity = (Button) view.findViewById(R.id.btn_save_activity);
		// Starts hidden; onAnimationEnd hides it again after the map goes fullscreen.
		btnSaveActivity.setVisibility(View.GONE);
		
		btnSaveActivity.setOnClickListener(this);
		
		btnFeed.setOnClickListener(this);
		
		slideOut.setAnimationListener(this);

		// Returning false leaves the long press unconsumed, so it has no effect of its own.
		durationValue.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		durationValue.setOnClickListener(this);

		applyData();

		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The null check skips unregistering when onCreateView never created the receiver.
		if(updateReceiver != null){
			getActivity().unregisterReceiver(updateReceiver);
		}
	}
	
	@Override
    public void onExitFullScreenClicked() {
		exitFullscreen();
	}
	
	/**
	 * Makes the scroll view visible before starting slideIn so the animation is seen.
	 * isAnimationSlideOutActive is not changed here.
	 */
	public void exitFullscreen(){
		fragment.focusMapPreview(false, true);
		scrollView.setVisibility(View.VISIBLE);
		scrollView.startAnimation(slideIn);
		isMapFullscreen = false;
	}
	
	public boolean isMapFullscreen(){
		return isMapFullscreen;
	}

	/**
	 * Reloads the activity and re-renders it; applyData adds a new layout listener, which replaces
	 * the map fragment in map_container when a location exists.
	 */
	public void onFitnessActivityChanged() {
		activityCategory = getFitnessActivity();
		
		applyData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Errors from unregistering are recorded in Crashlytics and not rethrown, so onPause
		// always completes.
		if(feedReceiver != null && getActivity() != null){
			try {
				getActivity().unregisterReceiver(feedReceiver);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(feedReceiver == null){
			feedReceiver = new FeedUpdateReceiver();
		}
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		ContextCompat.registerReceiver(getActivity(), feedReceiver, new IntentFilter("com.dorvino.nourish.INTENT_FEED_ACTIVITY_UPDATED"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	/**
	 * broadcast receiver for premium status
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only the step tiles depend on premium status, so only they are redrawn; this reads
			// intent.getAction() with no null check.
			if("com.dorvino.nourish.INTENT_PREMIUM_STATUS_CHANGED".equals(intent.getAction())){
				updateStepsLayout();
			}
		}
	}

}

/*
 * Lets the user log a new exercise entry or edit a stored one by choosing an activity, a level, a
 * duration and an optional distance, then writing the result through the Activity model. onCreate
 * reads an "activity_id" extra, and when one is present it loads that row and presets the
 * spinners, title and the duration and distance fields from it. Duration and distance are edited
 * in dialogs that change working copies and copy them back into durationHours, durationMinutes and
 * distanceKm only when OK is pressed. Choosing "Other" asks for a typed name, which becomes the
 * only entry of the level spinner while a second spinner holds the intensity. Save converts hours
 * and minutes to total minutes and either updates the loaded row or inserts a new one for the
 * current user, diet and date.
 */
package com.dorvino.nourish.controller.activities.activitydiary;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.provider.Activity;
import com.dorvino.nourish.utils.ImageUtil;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;

import java.util.Arrays;

public class AddCustomActivity extends AppCompatActivity {

	/**
	 * Application context kept for preference reads and icon lookups in changeActivityLayout and
	 * save.
	 */
	private Context activityContext;
	private Spinner activitySpinner, activityLevelSpinner, otherActivityLevelSpinner;
	/**
	 * Shared builder and dialog slot; each click handler dismisses whatever dialog is held here
	 * before creating its own, so inner button handlers dismiss the one currently showing.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	private EditText duration, distance;
	private LinearLayout distanceLY;
	private Button cancel, save;
	/**
	 * The plain fields hold committed values used by save; the Local fields are working copies
	 * changed by the dialog buttons and text watchers.
	 */
	int durationHours = 0, durationMinutes = 0, durationHoursLocal = 0,
			durationMinutesLocal = 0;
	float distanceKm = 0f, distanceKmLocal = 0f;
	/**
	 * Single-slot array backing the level spinner in the "Other" case, holding the custom activity
	 * name.
	 */
	private String[] othersActivityArray;
	private Toolbar toolbar;
	private ImageView activityIcon;
	private TextView activityTitleTv;
	private boolean isLiveTrackActivity;
	private long updateActivityId;
	/**
	 * True when the intent carried an id other than the -1 default, meaning an existing row is
	 * being edited.
	 */
	private Boolean updateActivity;
	private ArrayAdapter<String> sub_array;
	/**
	 * Level choices per activity; Walking reuses the running list, and sub_act_other fills the
	 * separate intensity spinner.
	 */
	private final String[] sub_act_running = { "Slow", "Moderate", "Fast" };
	private final String[] sub_act_other = { "Slow", "Moderate", "Fast" };
	private final String[] sub_act_aerobics = { "Low Impact", "Hight Impact" };
	private final String[] sub_act_spotjogging = { "Vigorous", "Moderate" };
	private final String[] sub_act_swimming = { "Freestyle", "Backstroke",
			"Breaststroke", "Sidestroke", "Butterfly" };
	private final String[] sub_act_cycling = { "Slow", "Moderate", "Fast" };

	/**
	 * Stays false until the first onItemSelected call has run, so that call can be told apart from
	 * later user choices.
	 */
	private boolean isActivitySet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_custom);
		activityContext = getApplicationContext();

		cancel = (Button) findViewById(R.id.cancel_user_activity);
		save = (Button) findViewById(R.id.save_user_activity);
		activitySpinner = (Spinner) findViewById(R.id.days_activity);
		activityLevelSpinner = (Spinner) findViewById(R.id.days_sub_activity);
		otherActivityLevelSpinner = (Spinner) findViewById(R.id.other_sub_activity);
		activityIcon = (ImageView) findViewById(R.id.activity_icon);
		distance = (EditText) findViewById(R.id.distance);
		distanceLY = (LinearLayout) findViewById(R.id.distance_ly);

		duration = (EditText) findViewById(R.id.duration);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		activityTitleTv = (TextView) findViewById(R.id.activity_title_tv);

		// One slot only; setActivityLevelAdapter and the "Other" dialog overwrite it and rebuild
		// the adapter.
		othersActivityArray = new String[1];

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
		}

		if (getIntent() != null) {
			// -1 is the default when no id was passed, which marks a new entry.
			updateActivityId = getIntent().getLongExtra("activity_id", -1);
			updateActivity = (updateActivityId != -1);
		}
		Activity activity = null;
		if (updateActivity) {
			activity = Activity.getActivityById(updateActivityId);
		}

		// activity types 1 and 2 are live-tracked entries
		isLiveTrackActivity = (updateActivity	&&
				(activity != null) &&
				(activity.activityType.equalsIgnoreCase(String.valueOf(1))
					||	activity.activityType.equalsIgnoreCase(String.valueOf(2))));
		// Entries recorded by live tracking may only switch among the three tracked kinds, so they
		// get the shorter list.
		String[] all_activites = new String[] { "Running", "Walking",
				"Aerobics", "Swimming", "Spot Jogging", "Cycling", "Other" };

		String[] all_activites_live_track = new String[] { "Running", "Walking",
				 "Cycling" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				isLiveTrackActivity? all_activites_live_track : all_activites);
		activitySpinner.setAdapter(adapter);
		if (activity != null) {
			String type = activity.activityName;
			// Stored duration is total minutes; 135 splits into 2 hours and 15 minutes.
			durationHours = activity.activityDuration / 60;
			durationMinutes = activity.activityDuration % 60;
			String level = activity.activityLevel != null ? activity.activityLevel
					: "";
			// Distance is stored as text and parsed back to a float, with null read as 0.
			distanceKm = activity.activityDistance != null ? Float
					.valueOf(activity.activityDistance) : 0f;
			int spinnerPosition;
			// Type 3 rows are custom activities whose activityName is the typed name, so the
			// spinner is placed on "Other" and the name goes into the level spinner through the
			// isOthers path.
			spinnerPosition = adapter.getPosition(activity.activityType
					.equalsIgnoreCase(String.valueOf(3)) ? "Other" : type);
			activitySpinner.setSelection(spinnerPosition);
			setActivityLevelAdapter(type, level, activity.activityType
					.equals(String.valueOf(3)) ? true : false);
			activityTitleTv.setText(type);
		} else {
			// New entry: the level list follows the spinner's first item, "Running" in the full
			// list.
			String type = String.valueOf(activitySpinner.getSelectedItem());
			setActivityLevelAdapter(type, "", false);
		}
		duration.setText(getFormattedDuratuion(durationHours, durationMinutes));
		distance.setText(getFormattedDistance(distanceKm));
		// Registered after the initial selection; the first callback can still arrive for the
		// preselected item, which isActivitySet accounts for.
		activitySpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						String type = String.valueOf(parent
								.getItemAtPosition(position));
						// Skips rebuilding when the chosen type already matches the title; editing
						// a Running row, the first callback sees "Running" equal to the title and
						// keeps the restored level.
						if (!String.valueOf(activityTitleTv.getText())
								.equalsIgnoreCase(type)) {
							if (type.equalsIgnoreCase("Other")) {
								changeActivityLayout(type, true);
								activityTitleTv.setText(type);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										AddCustomActivity.this);
								View view1 = getLayoutInflater().inflate(
										R.layout.dialogue_other_activity, null);

								Button ok = (Button) view1
										.findViewById(R.id.ok_others);
								Button cancel = (Button) view1
										.findViewById(R.id.cancel_others);

								// With the cancel button hidden and setCancelable(false), the
								// dialog closes only through OK with a non-empty name.
								cancel.setVisibility(View.GONE);
								final EditText activityEditText = (EditText) view1
										.findViewById(R.id.Others_activity);

								activityEditText.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

								ok.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										String otherActivity = activityEditText
												.getText().toString();
										// An empty name leaves the dialog open.
										if (!otherActivity
												.equalsIgnoreCase("")) {
											// The typed name becomes the single level entry, and
											// the intensity spinner is refilled with the
											// slow/moderate/fast list.
											othersActivityArray[0] = otherActivity;
											activityTitleTv
													.setText(otherActivity);
											ArrayAdapter<String> levelAdapter = new ArrayAdapter<String>(
													AddCustomActivity.this,
													android.R.layout.simple_spinner_dropdown_item,
													othersActivityArray);

											activityLevelSpinner
													.setAdapter(levelAdapter);
											ArrayAdapter<String> otherLevelAdapter = new ArrayAdapter<String>(
													AddCustomActivity.this,
													android.R.layout.simple_spinner_dropdown_item,
													sub_act_other);

											otherActivityLevelSpinner
													.setAdapter(otherLevelAdapter);

											// alertDialog refers to this dialog because it is
											// assigned below before show.
											alertDialog.dismiss();
										}
									}
								});
								// On the first callback while editing a custom entry the dialog is
								// not shown, so the stored name loaded by setActivityLevelAdapter
								// stays in the level spinner.
								if (!updateActivity || isActivitySet) {
									builder.setView(view1);
									builder.setCancelable(false);
									alertDialog = builder.create();
									alertDialog.show();
								}
							} else {

								setActivityLevelAdapter(type, "", false);

							}
						}
						// Set after every callback, so any later choice of "Other" opens the name
						// dialog even when editing.
						isActivitySet = true;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		distance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes any dialog still held so only one is tracked.
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddCustomActivity.this);
				View view = getLayoutInflater().inflate(
						R.layout.dialoge_distance_layout, null);
				builder.setView(view);

				final EditText distanceValue = (EditText) view
						.findViewById(R.id.distance_value);

				view.findViewById(R.id.add).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Plus steps by 0.5 km while below 999; 998.5 becomes 999.0 and
								// further presses do nothing.
								if (distanceKmLocal < 999) {
									distanceKmLocal = distanceKmLocal + 0.5f;
									distanceValue.setText(String
											.valueOf(distanceKmLocal));
								}
							}
						});

				view.findViewById(R.id.remove).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								if (distanceKmLocal > 0) {
									// Minus steps by 0.5 km but never below zero; 0.3 would go to
									// 0 rather than -0.2.
									distanceKmLocal = distanceKmLocal - 0.5f > 0 ? distanceKmLocal - 0.5f
											: 0;
									distanceValue.setText(String
											.valueOf(distanceKmLocal));
								}
							}
						});

				view.findViewById(R.id.ok_distance).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								distance.setText(getFormattedDistance(distanceKmLocal));
								// Only OK copies the working value back; cancel leaves distanceKm
								// untouched.
								distanceKm = distanceKmLocal;
								alertDialog.dismiss();
							}
						});

				view.findViewById(R.id.cancel_distance).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								alertDialog.dismiss();
							}
						});
				// Seeds the working copy from the committed value each time, so edits discarded by
				// cancel don't carry over.
				distanceKmLocal = distanceKm;
				distanceValue.setText(String.valueOf(distanceKmLocal));
				// Assigned before show so the button handlers above dismiss this dialog.
				alertDialog = builder.create();
				alertDialog.show();
			}
		});

		duration.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				// Uses the shared builder field, unlike the other dialogs, which build a local
				// one.
				builder = new AlertDialog.Builder(AddCustomActivity.this);
				View view1 = getLayoutInflater().inflate(
						R.layout.dialoge_duration_layout, null);
				final EditText durationValueHour = (EditText) view1
						.findViewById(R.id.duration_value_hour);
				final EditText durationValueMinute = (EditText) view1
						.findViewById(R.id.duration_value_minute);

				// Working copies start from the committed duration so cancel discards changes.
				durationHoursLocal = durationHours;
				durationMinutesLocal = durationMinutes;

				// Filled before the watchers are attached, so this initial text doesn't trigger
				// them.
				durationValueHour
						.setText(String.valueOf(durationHoursLocal));
				durationValueMinute.setText(String
						.valueOf(durationMinutesLocal));
				// Puts the cursor after the existing digits in both fields.
				int hourValueLength = durationValueHour.length();
				int minuteValueLength = durationValueMinute.length();
				if (hourValueLength > 0) {
					durationValueHour.setSelection(hourValueLength);
				}
				if (minuteValueLength > 0) {
					durationValueMinute.setSelection(minuteValueLength);
				}

				view1.findViewById(R.id.add).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Plus adds 5 minutes, rolling into the next hour from 55 or more:
								// 1:50 becomes 1:55, then 2:00; 1:57 also goes to 2:00.
								if (durationHoursLocal <= 23) {
									if (durationMinutesLocal >= 55) {
										durationMinutesLocal = 0;
										durationValueMinute
												.setText(String
														.valueOf(durationMinutesLocal));
										durationHoursLocal++;
										durationValueHour
												.setText(String
														.valueOf(durationHoursLocal));
									} else {
										durationMinutesLocal = durationMinutesLocal + 5;
										durationValueMinute
												.setText(String
														.valueOf(durationMinutesLocal));
									}
								}
							}
						});

				view1.findViewById(R.id.remove).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Minus: 1 to 5 minutes drop to 0; at 0 it borrows an hour and
								// shows 55, so 2:00 becomes 1:55; 0:00 stays; otherwise 5 is
								// subtracted.
								if (durationMinutesLocal <= 5
										&& durationMinutesLocal > 0) {
									durationMinutesLocal = 0;
									durationValueMinute
											.setText(String
													.valueOf(durationMinutesLocal));
								} else if (durationMinutesLocal == 0) {

									if (durationHoursLocal > 0) {
										durationHoursLocal--;
										durationValueHour
												.setText(String
														.valueOf(durationHoursLocal));
										durationMinutesLocal = 55;
										durationValueMinute
												.setText(String
														.valueOf(durationMinutesLocal));
									}

								} else if (durationMinutesLocal > 0) {
									durationMinutesLocal = durationMinutesLocal - 5;
									durationValueMinute
											.setText(String
													.valueOf(durationMinutesLocal));
								}
							}
						});
				view1.findViewById(R.id.ok_duration).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Commits only values within 23 hours and 59 minutes; otherwise
								// the hour field's text decides which limit message appears.
								if (durationHoursLocal <= 23
										&& durationMinutesLocal <= 59) {
									String formattedDuration = getFormattedDuratuion(
											durationHoursLocal,
											durationMinutesLocal);
									duration.setText(formattedDuration);
									durationHours = durationHoursLocal;
									durationMinutes = durationMinutesLocal;
									if (alertDialog != null) {
										alertDialog.dismiss();
									}
								} else {
									if (Integer.parseInt(durationValueHour
											.getText().toString()) > 23) {
										ToastHelper
												.showLongMessage(
														AddCustomActivity.this,
														"hours value must be less than or equal 23");
									} else {
										ToastHelper
												.showLongMessage(
														AddCustomActivity.this,
														"minutes value must be less than or equal 59");
									}
								}
							}
						});

				view1.findViewById(R.id.cancel_duration).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (alertDialog != null) {
									alertDialog.dismiss();
								}
							}
						});
				// Keeps the working minutes in step with typed text; a value over 59 is replaced
				// by 59, and that setText runs this watcher again with 59. Empty text leaves the
				// previous value.
				durationValueMinute.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (!s.toString().equals("")) {
							if (Integer.parseInt(s.toString()) > 59) {
								ToastHelper.showLongMessage(
										AddCustomActivity.this,
										"minutes value cannot be more than 59");
								durationMinutesLocal = 59;
								durationValueMinute.setText(String
										.valueOf(durationMinutesLocal));
							} else {
								durationMinutesLocal = Integer.parseInt(s
										.toString());
							}
						}
					}
				});

				// Typed hours over 23 reset the whole duration to 23:59, and the minute field's
				// own watcher then sees 59.
				durationValueHour.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (!s.toString().equals("")) {
							if (Integer.parseInt(s.toString()) > 23) {
								ToastHelper.showLongMessage(
										AddCustomActivity.this,
										"hours value cannot be more than 23");
								durationHoursLocal = 23;
								durationMinutesLocal = 59;
								durationValueHour.setText(String
										.valueOf(durationHoursLocal));
								durationValueMinute.setText(String
										.valueOf(durationMinutesLocal));
							} else {
								durationHoursLocal = Integer.parseInt(s
										.toString());
							}
						}
					}
				});

				builder.setView(view1);

				alertDialog = builder.create();
				alertDialog.show();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// Effectively final copy so the save handler can reach the loaded row.
		final Activity finalActivity = activity;
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A zero duration is rejected with a message instead of saving.
				if (durationHours > 0 || durationMinutes > 0) {
					String activityName = String
							.valueOf(activitySpinner.getSelectedItem());
					String activityLevel = "";
					String activityType;
					// For "Other" the name comes from the level spinner (the typed name), the
					// level from the intensity spinner, and the type is "3".
					if (activityName.equalsIgnoreCase("Other")) {
						activityName = StringUtil.isNullOrEmpty(String
								.valueOf(activityLevelSpinner.getSelectedItem())) ? "" : String
								.valueOf(activityLevelSpinner.getSelectedItem());
						activityLevel = StringUtil.isNullOrEmpty(String
								.valueOf(otherActivityLevelSpinner
										.getSelectedItem())) ? "" : String
								.valueOf(otherActivityLevelSpinner
										.getSelectedItem());

						activityType = String.valueOf(3);
					} else {
						String level = String.valueOf(activityLevelSpinner
								.getSelectedItem());
						activityLevel = level != null
								&& !level.equalsIgnoreCase("") ? level : "";

						// An edited row keeps its own type unless it was a custom type 3; new
						// entries, and custom rows switched to a listed activity, get type "0".
						activityType = (updateActivity && finalActivity != null && !finalActivity.activityType
							.equalsIgnoreCase(String.valueOf(3))) ?
									finalActivity.activityType : String.valueOf(0);
					}
					// Back to total minutes; 1 hour 30 minutes gives 90.
					int duration = durationHours
							* 60 + durationMinutes;

					if (updateActivity && finalActivity != null) {
						finalActivity.activityName = activityName;
						finalActivity.activityLevel = activityLevel;
						finalActivity.activityDuration = duration;
						// Stored as the float's string form, so 2.5 km is saved as "2.5".
						finalActivity.activityDistance = String.valueOf(distanceKm);

						// an edited live-track start entry (type 1) is stored as a live-track end entry (type 2)
						finalActivity.activityType = finalActivity.activityType
								.equalsIgnoreCase(String.valueOf(1)) ?
											String.valueOf(2) : activityType;

						// Updates the loaded row in place rather than inserting a new one.
						finalActivity.save();

					} else {
						// New entries are tied to the user, diet and current date held in
						// NourishPreferences.
						Activity.saveActivity(
								NourishPreferences.getUserId(activityContext),
								NourishPreferences.getDietId(activityContext),
								NourishPreferences
										.getCurrentDate(activityContext),
								activityName, activityType, duration,
								"", String.valueOf(distanceKm), activityLevel);
					}
					finish();
				} else {
					ToastHelper.showLongMessage(getApplicationContext(),
							"Please select activity duration");
				}
			}
		});

	}

	/**
	 * Sets layout, icon and title for the type, then fills the level spinner: for custom entries
	 * with the name alone, with the intensity list in the second spinner; otherwise with the list
	 * for that activity. A type matching no branch leaves the previous adapter in place.
	 */
	private void setActivityLevelAdapter(String type, String level,
										 boolean isOthers) {
		changeActivityLayout(type, isOthers);
		activityTitleTv.setText(type);
		if (isOthers) {
			othersActivityArray[0] = type;
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					AddCustomActivity.this,
					android.R.layout.simple_spinner_dropdown_item,
					othersActivityArray);
			activityLevelSpinner.setAdapter(adapter);
			selectActivityLevel(adapter, othersActivityArray, type);

			sub_array = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, sub_act_other);
			otherActivityLevelSpinner.setAdapter(sub_array);
			selectOtherActivityLevel(sub_array, sub_act_other, level);

		} else if (type.equalsIgnoreCase("Running")) {
			sub_array = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					sub_act_running);
			activityLevelSpinner.setAdapter(sub_array);
			selectActivityLevel(sub_array, sub_act_running, level);

		} else if (type.equalsIgnoreCase("Walking")) {
			sub_array = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					sub_act_running);
			activityLevelSpinner.setAdapter(sub_array);
			selectActivityLevel(sub_array, sub_act_running, level);
		} else if (type.equalsIgnoreCase("Aerobics")) {
			sub_array = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					sub_act_aerobics);
			activityLevelSpinner.setAdapter(sub_array);
			selectActivityLevel(sub_array, sub_act_aerobics, level);
		} else if (type.equalsIgnoreCase("Swimming")) {
			sub_array = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					sub_act_swimming);
			activityLevelSpinner.setAdapter(sub_array);
			selectActivityLevel(sub_array, sub_act_swimming, level);
		} else if (type.equalsIgnoreCase("Spot Jogging")) {
			sub_array = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					sub_act_spotjogging);
			activityLevelSpinner.setAdapter(sub_array);
			selectActivityLevel(sub_array, sub_act_spotjogging, level);
		} else if (type.equalsIgnoreCase("Cycling")) {
			sub_array = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					sub_act_cycling);
			activityLevelSpinner.setAdapter(sub_array);
			selectActivityLevel(sub_array, sub_act_cycling, level);
		}
	}

	private void selectActivityLevel(ArrayAdapter<String> subarray,
									 String[] sub_act_list, String level) {
		// Selects the level only when it is non-empty and in the list; otherwise the spinner stays
		// on its first item, so a new entry shows "Slow" for Running.
		if (Arrays.asList(sub_act_list).contains(level)
				&& !level.equalsIgnoreCase("")) {
			int spinnerPosition = subarray.getPosition(level);
			activityLevelSpinner.setSelection(spinnerPosition);
		}
	}

	private void selectOtherActivityLevel(ArrayAdapter<String> subarray,
										  String[] sub_act_list, String level) {
		// Same rule for the intensity spinner shown for custom entries.
		if (Arrays.asList(sub_act_list).contains(level)
				&& !level.equalsIgnoreCase("")) {
			int spinnerPosition = subarray.getPosition(level);
			otherActivityLevelSpinner.setSelection(spinnerPosition);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the screen without saving, like cancel.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void changeActivityLayout(String type, boolean isOthers) {
		// The intensity spinner is shown only for custom entries, and the distance row is hidden
		// for Aerobics and Spot Jogging.
		otherActivityLevelSpinner.setVisibility(isOthers ? View.VISIBLE
				: View.GONE);
		distanceLY.setVisibility((type.equalsIgnoreCase("Aerobics") || type
				.equalsIgnoreCase("Spot Jogging")) ? View.GONE : View.VISIBLE);
		// Icon and its background are chosen by the activity name through ImageUtil.
		activityIcon.setImageDrawable(ImageUtil.getActivityIcon(type,
				activityContext));
		activityIcon.setBackground(ImageUtil.getActivityIconBackground(type,
				activityContext));
	}

	/**
	 * Display text only; 2 hours and 15 minutes gives "2 hr : 15 min".
	 */
	private String getFormattedDuratuion(int durationHours, int durationMinutes) {
		return durationHours + " hr : " + durationMinutes + " min";
	}

	/**
	 * Float string plus unit, so 2.5f gives "2.5 km" and 0f gives "0.0 km".
	 */
	private String getFormattedDistance(float distance) {
		return String.valueOf(distance) + " km";
	}
}

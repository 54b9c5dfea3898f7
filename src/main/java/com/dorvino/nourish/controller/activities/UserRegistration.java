/*
 * Runs a registration form: it binds the views, caps field lengths on each resume, and fills
 * country, state and city lists from bundled JSON assets on background tasks. Tapping a location
 * field opens a picker dialog. Its callback, onFinishEditDialog, fills the field and narrows
 * tempStates or tempCities for the next level, so a state can only be picked after a country, and
 * a city after a state. The register button runs proceed_to_join, which checks the fields in a
 * fixed order and then POSTs them through the Volley queue. On success it stores the returned ids
 * and profile values in preferences and opens the payment plan screen.
 */
package com.dorvino.nourish.controller.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.dialogs.CountryStateCityDialogFragment;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.hbb20.CountryCodePicker;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistration extends AppCompatActivity implements View.OnClickListener,
		CountryStateCityDialogFragment.EditNameDialoginterface {
	/**
	 * Used as the log tag and also as the tag of the queued registration request.
	 */
	private static final String TAG = "UserRegistration";
	private Button proceedToJoin;
	private CountryCodePicker ccp;
	private EditText firstName, lastname, password, confPassword, email, confEmail, mobileNo;
	private EditText addressLine1txt, addressLine2txt, landmarktxt, pinCodetxt;
	private EditText countryNameEdt, stateNameEdt, cityNameEdt;
	private CheckBox termAndCondition;
	private TextView termAndConLink;
	private RadioGroup genderradioGroup;
	private ScrollView mainLayout;
	/**
	 * Backgrounds are captured once in initialize, before any error styling, so they can be put
	 * back later; radioGroupBackground is restored when a gender is checked.
	 */
	private Drawable editTextBackground, radioGroupBackground, checkBoxBackground;
	private ProgressDialog mProgressDialog;
	/**
	 * countries, states and cities hold the full lists, each seeded with an "Other" entry of id 0
	 * in udateSpinnerData.
	 */
	private ArrayList<Country> countries;
	private ArrayList<State> states;
	private ArrayList<City> cities;
	private ProgressBar progress2;
	/**
	 * tempStates and tempCities are the filtered subsets that the state and city pickers show;
	 * onFinishEditDialog rebuilds them, and they stay empty until a country or state is chosen.
	 */
	ArrayList<State> tempStates;
	ArrayList<City> tempCities;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle("Registration");
			actionBar.setBackgroundDrawable(
					new ColorDrawable(getResources().getColor(R.color.orange)));
		}
		// The layout must be inflated before initialize, because every findViewById there depends
		// on it.
		setContentView(R.layout.activity_user_registration);
		// The lists are created before onResume calls udateSpinnerData, which clears and refills
		// them.
		countries = new ArrayList<>();
		states = new ArrayList<>();
		cities = new ArrayList<>();
		tempStates = new ArrayList<>();
		tempCities = new ArrayList<>();
		initialize();
	}

	/**
	 * limit length for edit Texts
	 **/
	@Override protected void onResume() {
		super.onResume();
		// setFilters replaces the whole filter array of each field, so these caps apply on every
		// resume: 100 characters for address and landmark, 12 for pin code and mobile, 50 for
		// names and emails, and 20 for passwords.
		addressLine1txt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		addressLine2txt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		landmarktxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		pinCodetxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		mobileNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		lastname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		firstName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		email.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		confEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		confPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		// Reloads all three location lists on every resume, not only on first creation.
		udateSpinnerData();
	}

	public void initialize() {
		proceedToJoin = findViewById(R.id.btnRegister);
		firstName = findViewById(R.id.reg_firstname);
		lastname = findViewById(R.id.reg_lastname);
		addressLine1txt = findViewById(R.id.address_line1);
		addressLine2txt = findViewById(R.id.address_line2);
		landmarktxt = findViewById(R.id.landmark);
		pinCodetxt = findViewById(R.id.pincode);
		countryNameEdt = findViewById(R.id.countryEdt);
		countryNameEdt.setOnClickListener(this);
		stateNameEdt = findViewById(R.id.stateEdt);
		stateNameEdt.setOnClickListener(this);
		cityNameEdt = findViewById(R.id.cityEdt);
		cityNameEdt.setOnClickListener(this);
		email = findViewById(R.id.reg_email);
		confEmail = findViewById(R.id.conf_email);
		password = findViewById(R.id.reg_password);
		confPassword = findViewById(R.id.conf_password);
		mobileNo = findViewById(R.id.mobile_no);
		termAndCondition = findViewById(R.id.term_and_cond);
		termAndConLink = findViewById(R.id.term_and_cond_link);
		termAndConLink.setOnClickListener(this);
		genderradioGroup = findViewById(R.id.gender);
		progress2 = findViewById(R.id.progress2);
		mainLayout = findViewById(R.id.main_layout);
		proceedToJoin.setOnClickListener(this);
		ccp = findViewById(R.id.ccp);
		// Links the mobile field to the picker, so the picker can combine its selected dial code
		// with the typed digits, as getFullNumberWithPlus does in the toast below.
		ccp.registerCarrierNumberEditText(mobileNo);
		ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
			@Override public void onCountrySelected() {
				Toast.makeText(UserRegistration.this, "Updated " + ccp.getSelectedCountryName()
						+ ccp.getFullNumberWithPlus(), Toast.LENGTH_SHORT).show();
			}
		});
		// The last name field's background serves as the common EditText background.
		editTextBackground = lastname.getBackground();
		radioGroupBackground = genderradioGroup.getBackground();
		checkBoxBackground = termAndCondition.getBackground();
		// Choosing a gender removes the error drawable that proceed_to_join sets when no gender is
		// checked.
		genderradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
				genderradioGroup.setBackground(radioGroupBackground);
			}
		});
	}

	/**
	 * method to focus views
	 **/
	private final void focusOnView(final View view) {
		// post defers the scroll until pending layout is done, so getBottom is current. scrollTo
		// puts that y offset at the top of the visible area.
		mainLayout.post(new Runnable() {
			@Override public void run() {
				mainLayout.scrollTo(0, view.getBottom());
			}
		});
	}

	/**
	 * Same as focusOnView, but uses the view's top edge; it is used for the fields lower in the
	 * form.
	 */
	private final void focusOnViewTop(final View view) {
		mainLayout.post(new Runnable() {
			@Override public void run() {
				mainLayout.scrollTo(0, view.getTop());
			}
		});
	}

	/**
	 * Presence checks run in a fixed order and stop at the first empty field, which gets an error,
	 * a snackbar and a scroll. Only when all are filled and the terms box is checked does it test
	 * connectivity, then formats in this order: email pattern, email match, password at least 6
	 * characters, password match, and mobile at least 6 characters. For example, a password
	 * "abc12" (5 characters) stops with "Short password".
	 */
	public void proceed_to_join() {
		Utils.hideKeyboard(UserRegistration.this);
		AnimationUtils.loadAnimation(UserRegistration.this, R.anim.vibrate);
		if (TextUtils.isEmpty(firstName.getText())) {
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout,
					"Enter First Name fields");
			firstName.setFocusable(true);
			firstName.setError("Enter First Name fields");
			focusOnView(firstName);
		} else if (TextUtils.isEmpty(lastname.getText())) {
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout, "Enter Last Name fields");
			lastname.setError("Enter Last Name fields");
			focusOnView(lastname);
		} else if (TextUtils.isEmpty(email.getText())) {
			email.setError("Enter Email Address fields");
			focusOnView(email);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout,
					"Enter Email Address fields");
		} else if (TextUtils.isEmpty(confEmail.getText())) {
			confEmail.setError("Enter Confirm Email Address fields");
			focusOnView(confEmail);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout,
					"Enter Confirm Email Address fields");
		} else if (TextUtils.isEmpty(password.getText())) {
			password.setError("Enter password fields");
			focusOnView(password);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout, "Enter password fields");
		} else if (TextUtils.isEmpty(confPassword.getText())) {
			confPassword.setError("Enter confirm password fields");
			focusOnView(confPassword);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout,
					"Enter confirm password fields");
		} else if (genderradioGroup.getCheckedRadioButtonId() == -1) {
			genderradioGroup.setBackgroundResource(R.drawable.selector_edittext_error);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout, "Select gender fields");
			focusOnView(genderradioGroup);
		} else if (TextUtils.isEmpty(addressLine1txt.getText())) {
			addressLine1txt.setError("Enter address line1 fields");
			focusOnView(addressLine1txt);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout,
					"Enter address line1 fields");
		} else if (TextUtils.isEmpty(pinCodetxt.getText())) {
			pinCodetxt.setError("Enter Pin Code fields");
			focusOnViewTop(pinCodetxt);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout, "Enter Pin Code fields");
		} else if (TextUtils.isEmpty(mobileNo.getText())) {
			mobileNo.setError("Enter Mobile No fields");
			focusOnViewTop(mobileNo);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout, "Enter Mobile No fields");
		} else if (TextUtils.isEmpty(countryNameEdt.getText())) {
			countryNameEdt.setError("Select Country fields");
			focusOnViewTop(countryNameEdt);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout, "Select Country fields");
		} else if (TextUtils.isEmpty(stateNameEdt.getText())) {
			stateNameEdt.setError("Select State fields");
			focusOnViewTop(stateNameEdt);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout, "Select State fields");
		} else if (TextUtils.isEmpty(cityNameEdt.getText())) {
			cityNameEdt.setError("Select City fields");
			focusOnViewTop(cityNameEdt);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout, "Select City fields");
		} else if (!termAndCondition.isChecked()) {
			focusOnView(termAndCondition);
			ToastHelper.showSnakbar(getApplicationContext(), mainLayout,
					"Check terms && condition");
		} else {
			if (Utils.isDeviceConnectedToInternet(UserRegistration.this)) {
				String mFirstName = String.valueOf(firstName.getText());
				String mLastname = String.valueOf(lastname.getText());
				String mAddressLine1 = String.valueOf(addressLine1txt.getText());
				String mAddressLine2 = String.valueOf(addressLine2txt.getText());
				String mLandmark = String.valueOf(landmarktxt.getText());
				String mEmail = String.valueOf(email.getText());
				String mConfEmail = String.valueOf(confEmail.getText());
				String mPassword = String.valueOf(password.getText());
				String mConfPassword = String.valueOf(confPassword.getText());
				String mMobileNo = String.valueOf(mobileNo.getText());
				// Any checked id other than R.id.male is sent as "Female".
				String mGender =
						genderradioGroup.getCheckedRadioButtonId() == R.id.male ? "Male" : "Female";
				String mOtherCountry = String.valueOf(countryNameEdt.getText());
				String mOtherState = String.valueOf(stateNameEdt.getText());
				String mOtherCity = String.valueOf(cityNameEdt.getText());
				if (Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
					if (!mEmail.equals(mConfEmail)) {
						ToastHelper.showMessage(this, "Emails are not similar");
					} else {
						if (mPassword.length() < 6) {
							ToastHelper.showMessage(this, "Short password");
						} else {
							if (!mPassword.equals(mConfPassword)) {
								ToastHelper.showMessage(this, "Password are not similar");
							} else {
								// The length counts typed characters; with the 12-character cap
								// from onResume, accepted numbers are 6 to 12 characters long.
								if (mMobileNo.length() < 6) {
									ToastHelper.showMessage(this, "Wrong mobile number");
								} else {
									// The dimmed, unclickable button blocks repeat submits until
									// one of the response listeners restores it.
									proceedToJoin.setAlpha(.5f);
									proceedToJoin.setClickable(false);
									// The picker's dial code is sent in its own parameter,
									// separate from the typed mobile number.
									String dialCode = ccp.getSelectedCountryCode();
									connectToRegisterWebService(mFirstName, mLastname, mEmail,
											mPassword, mMobileNo, mGender, mAddressLine1,
											mAddressLine2, mLandmark, mOtherCountry, mOtherState,
											mOtherCity, dialCode);
								}
							}
						}
					}
				} else {
					ToastHelper.showMessage(this, "Incorrect Email ");
				}
			} else {
				ToastHelper.showNoInternetConnectionError(this);
			}
		}
	}

	/**
	 * connect to registration webservice to register new clinic user
	 **/
	private void connectToRegisterWebService(final String mFirstName, final String mLastname,
			final String mEmail, final String mPassword, final String mMobileNo,
			final String mGender, final String mAddressLine1, final String mAddressLine2,
			final String mLandmark, final String mOtherCountry, final String mOtherState,
			final String mOtherCity, final String dialCode) {
		// The progress dialog is shown before the request is queued, and both the success and
		// error listeners dismiss it.
		showProgressDialog();
		NetworkSingleton singleton = NetworkSingleton.getInstance(this);
		Response.Listener<String> listener = new Response.Listener<String>() {
			// Volley delivers this on the main thread, so touching the views here is allowed.
			@Override public void onResponse(String response) {
				hideProgressDialog();
				Log.d(TAG, "registration response received");
				proceedToJoin.setAlpha(1f);
				proceedToJoin.setClickable(true);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					// getBoolean throws JSONException if the key is missing or not a boolean. The
					// catch below only logs it, so nothing further happens, apart from the button
					// already being re-enabled above.
					boolean status = jsonObject.getBoolean("response_status");
					if (status) {
						ToastHelper.showLongMessage(getApplicationContext(),
								"server message : " + jsonObject.get("message"));
						// If "clinic_id" or "SID" is absent, getString throws after the toast, and
						// the remaining saves and the navigation are skipped.
						NourishPreferences.saveUserId(UserRegistration.this,
								jsonObject.getString("clinic_id"));
						NourishPreferences.saveSID(UserRegistration.this,
								jsonObject.getString("SID"));
						NourishPreferences.saveFirstName(UserRegistration.this, mFirstName);
						NourishPreferences.saveLastName(UserRegistration.this, mLastname);
						NourishPreferences.saveEmail(UserRegistration.this, mEmail);
						NourishPreferences.saveMobileNo(UserRegistration.this, mMobileNo);
						// The payment screen gets the NEW status constant under
						// "subscription_status". This activity is not finished, so Back returns to
						// the form.
						Intent paymentIntent = new Intent(UserRegistration.this,
								PaymentPlanActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("subscription_status",
								NourishConstants.Payment.SUBSCRIPTION_STATUS_NEW);
						paymentIntent.putExtras(bundle);
						startActivity(paymentIntent);
					} else {
						ToastHelper.showLongMessage(getApplicationContext(),
								"server message : " + jsonObject.get("message"));
					}
				} catch (JSONException e) {
					Log.d(TAG, e.toString());
				}
			}
		};
		// Network or HTTP failures are only logged; the user sees no message, but the button
		// becomes usable again.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				Log.d(TAG, error.toString());
				hideProgressDialog();
				proceedToJoin.setAlpha(1f);
				proceedToJoin.setClickable(true);
			}
		};
		StringRequest stringRequest =
				new StringRequest(Request.Method.POST,
						"https://clinic.example/clinic/apps/registration", listener, errorListener) {
					// Volley encodes this map as the form body of the POST. device_id is
					// URL-encoded here first; if encoding threw, that key would simply be left
					// out, but UTF-8 is always supported in Java.
					@Override protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<>();
						params.put("first_name", mFirstName);
						params.put("last_name", mLastname);
						params.put("gender", mGender);
						params.put("email", mEmail);
						params.put("password", mPassword);
						params.put("mobile", mMobileNo);
						params.put("address_line1", mAddressLine1);
						params.put("address_line2", mAddressLine2);
						params.put("landmark", mLandmark);
						params.put("other_country", mOtherCountry);
						params.put("other_state", mOtherState);
						params.put("other_city", mOtherCity);
						params.put("dial_code", dialCode);
						try {
							params.put("device_id",
									URLEncoder.encode(Utils.getAndroidId(UserRegistration.this),
											"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return params;
					}

					// Keeps the default Volley headers.
					@Override public Map<String, String> getHeaders() throws AuthFailureError {
						return super.getHeaders();
					}
				};
		// setTag returns the request itself, so the tagged request is what gets queued.
		singleton.addToRequestQueue(stringRequest.setTag(TAG));
	}

	/**
	 * class to create a list of country, states and city
	 **/
	public static class Country implements Comparable<Country>, Serializable {
		private int countryID;
		private String countryName;
		public Country(int countryID, String countryName) {
			this.countryID = countryID;
			this.countryName = countryName;
		}
		public int getCountryID() {
			return countryID;
		}
		public String getCountryName() {
			return countryName;
		}

		@Override public String toString() {
			return countryName;
		}
		@Override public int compareTo(Country another) {
			return this.getCountryID() - another.getCountryID();
		}
	}

	/**
	 * Carries its parent country id, which onFinishEditDialog matches against the chosen country's
	 * id.
	 */
	public static class State implements Comparable<State>, Serializable {
		private int stateID;
		private int countryID;
		private String stateName;
		public State(int stateID, int countryID, String stateName) {
			this.stateID = stateID;
			this.countryID = countryID;
			this.stateName = stateName;
		}
		public int getStateID() {
			return stateID;
		}
		public int getCountry() {
			return countryID;
		}
		public String getStateName() {
			return stateName;
		}
		@Override public String toString() {
			return stateName;
		}
		@Override public int compareTo(State another) {
			return this.getStateID() - another.getStateID();
		}
	}
	/**
	 * Carries its parent state id, which onFinishEditDialog matches against the chosen state's id.
	 */
	public static class City implements Comparable<City>, Serializable {
		private int cityID;
		private int stateID;
		private String cityName;
		public City(int cityID, int stateID, String cityName) {
			this.cityID = cityID;
			this.stateID = stateID;
			this.cityName = cityName;
		}
		public int getCityID() {
			return cityID;
		}
		public int getState() {
			return stateID;
		}
		public String getCityName() {
			return cityName;
		}
		@Override public String toString() {
			return cityName;
		}
		@Override public int compareTo(City another) {
			return this.getCityID() - another.getCityID();
		}
	}

	/**
	 * Each call resets the lists to their "Other" seed, then runs three AsyncTasks that parse
	 * countries.json, states.json and cities.json. The parsing fills local lists on the worker
	 * thread, and they are appended to the shared fields only in onPostExecute on the main thread.
	 * A JSONException stops a loop at the bad entry, keeping the entries parsed before it;
	 * doInBackground returns true in every path.
	 */
	public void udateSpinnerData() {
		countries.clear();
		states.clear();
		cities.clear();
		countries.add(new Country(0, "Other"));
		states.add(new State(0, 0, "Other"));
		cities.add(new City(0, 0, "Other"));
		final ArrayList<Country> loadedCountries = new ArrayList<>();
		final ArrayList<State> loadedStates = new ArrayList<>();
		final ArrayList<City> loadedCities = new ArrayList<>();
		new AsyncTask<Void, Void, Boolean>() {
			@Override protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override protected Boolean doInBackground(Void... voids) {
				try {
					JSONArray allCountries = new JSONArray(loadJSONFromAsset("countries.json"));
					for (int i = 0; i < allCountries.length(); i++) {
						JSONObject countriesObject = allCountries.getJSONObject(i);
						loadedCountries.add(new Country(countriesObject.getInt("id"),
								countriesObject.getString("name")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}
			@Override protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				// Appending after the seed keeps "Other" at index 0.
				countries.addAll(loadedCountries);
			}
		}.execute();
		new AsyncTask<Void, Void, Boolean>() {
			@Override protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override protected Boolean doInBackground(Void... voids) {
				try {
					JSONArray allStates = new JSONArray(loadJSONFromAsset("states.json"));
					for (int i = 0; i < allStates.length(); i++) {
						JSONObject statesObject = allStates.getJSONObject(i);
						loadedStates.add(new State(statesObject.getInt("id"),
								statesObject.getInt("country_id"), statesObject.getString("name")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				states.addAll(loadedStates);
			}
		}.execute();
		new AsyncTask<Void, Void, Boolean>() {
			@Override protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override protected Boolean doInBackground(Void... voids) {
				try {
					JSONArray allCities = new JSONArray(loadJSONFromAsset("cities.json"));
					for (int i = 0; i < allCities.length(); i++) {
						JSONObject citiesObject = allCities.getJSONObject(i);
						// Cities link to states through "state_id", as states link to countries
						// through "country_id".
						loadedCities.add(new City(citiesObject.getInt(("id")),
								citiesObject.getInt("state_id"),
								citiesObject.getString("name")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				cities.addAll(loadedCities);
				// Only the city task reveals the location fields and hides the progress bar. With
				// execute(), the tasks run one at a time in the order started, so the city task is
				// the last to finish.
				progress2.setVisibility(View.GONE);
				countryNameEdt.setVisibility(View.VISIBLE);
				stateNameEdt.setVisibility(View.VISIBLE);
				cityNameEdt.setVisibility(View.VISIBLE);
			}
		}.execute();
	}

	/**
	 * Callback from the picker dialog with its title, the picked name and the picked id. A country
	 * pick clears the state and city text and both filtered lists, then collects the states whose
	 * country id matches. For example, country 101 gives [Other, every state with country_id 101].
	 * Picking "Other" (id 0) matches the seeded State(0, 0, "Other") in the loop, which is why a
	 * second "Other" is not prepended when id is 0. A state pick does the same for cities and
	 * keeps the country.
	 */
	@Override public void onFinishEditDialog(final String title, String name, int id) {
		if (title.equalsIgnoreCase("Country")) {
			tempStates.clear();
			tempCities.clear();
			countryNameEdt.setText(name);
			stateNameEdt.setText("");
			cityNameEdt.setText("");
			if (id != 0) {
				tempStates.add(new State(0, 0, "Other"));
			}
			for (State state : states) {
				if (state.getCountry() == id) {
					tempStates.add(state);
				}
			}
		} else if (title.equalsIgnoreCase("State")) {
			tempCities.clear();
			stateNameEdt.setText(name);
			cityNameEdt.setText("");
			if (id != 0) {
				tempCities.add(new City(0, 0, "Other"));
			}
			for (City city : cities) {
				if (city.getState() == id) {
					tempCities.add(city);
				}
			}
		} else if (title.equalsIgnoreCase("City")) {
			cityNameEdt.setText(name);
		}
	}

	/**
	 * Reads an asset file into a UTF-8 string, or null if it cannot be read
	 **/
	public String loadJSONFromAsset(String fileName) {
		String json;
		try {
			// The buffer is sized by available() and filled with a single read before decoding as
			// UTF-8.
			InputStream inputStream = getAssets().open(fileName);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * The state and city pickers receive tempStates and tempCities, which hold nothing until a
	 * country or a state has been picked.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			proceed_to_join();
			break;
		case R.id.countryEdt:
			Bundle args = new Bundle();
			args.putString("title", "Country");
			// The live list objects are put into the Bundle, so the dialog gets the lists as they
			// stand at the moment of the click.
			args.putSerializable("name_list", countries);
			CountryStateCityDialogFragment countryStateDialogFragment =
					CountryStateCityDialogFragment.newInstance();
			countryStateDialogFragment.setArguments(args);
			countryStateDialogFragment.show(getSupportFragmentManager(), "CountryStateCity");
			break;
		case R.id.stateEdt:
			Bundle args1 = new Bundle();
			args1.putString("title", "State");
			args1.putSerializable("name_list", tempStates);
			CountryStateCityDialogFragment countryStateDialogFragment1 =
					CountryStateCityDialogFragment.newInstance();
			countryStateDialogFragment1.setArguments(args1);
			countryStateDialogFragment1.show(getSupportFragmentManager(), "CountryStateCity");
			break;
		case R.id.cityEdt:
			Bundle args2 = new Bundle();
			args2.putString("title", "City");
			args2.putSerializable("name_list", tempCities);
			CountryStateCityDialogFragment countryStateDialogFragment2 =
					CountryStateCityDialogFragment.newInstance();
			countryStateDialogFragment2.setArguments(args2);
			countryStateDialogFragment2.show(getSupportFragmentManager(), "CountryStateCity");
			break;
		case R.id.term_and_cond_link:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the terms page in whichever app handles ACTION_VIEW.
			intent.setData(Uri.parse("https://www.clinic.example/home/terms_condition"));
			startActivity(intent);
			break;
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// This is the up arrow enabled in onCreate; it closes the screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * hide keyboard when outside of edittext clicked
	 **/
	@Override public boolean dispatchTouchEvent(MotionEvent event) {
		// A press outside the focused EditText clears its focus and hides the keyboard. Screen
		// coordinates from getGlobalVisibleRect are compared with raw event coordinates, and the
		// event still goes to super, so the tap itself is handled normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
					v.clearFocus();
					InputMethodManager imm =
							(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}
	/**
	 * Shows an indeterminate dialog that cannot be cancelled and keeps it in mProgressDialog for
	 * hideProgressDialog, which must only run after this.
	 */
	private void showProgressDialog() {
		mProgressDialog =
				ProgressDialog.show(this, null, getString(R.string.updating), true, false);
	}
	private void hideProgressDialog() {
		mProgressDialog.dismiss();
		mProgressDialog = null;
	}
}

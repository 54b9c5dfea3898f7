/*
 * Builds a contact screen whose buttons either open dialog fragments or send a network request and
 * report the outcome. The two video buttons first ask for confirmation, then queue a GsonRequest
 * parsed into StatusReachUs and toast the server's message or error. The call-now button fetches
 * bank holidays, reduces them to a list of date strings and opens a bottom sheet with that list.
 * While a request is pending, a single blocking progress dialog is held in mProgressDialog. Every
 * request carries the fragment's tag, so onStop and onDestroy can cancel whatever is still queued.
 */
package com.dorvino.nourish.controller.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.dialogs.CallNowBottomSheetDialogFragment;
import com.dorvino.nourish.controller.dialogs.FeedbackDialogFragment;
import com.dorvino.nourish.controller.dialogs.OpenHouseListDialogFragment;
import com.dorvino.nourish.model.services.BankHolidayResponse;
import com.dorvino.nourish.model.services.Holidays;
import com.dorvino.nourish.model.services.StatusReachUs;
import com.dorvino.nourish.utils.GsonRequest;
import com.dorvino.nourish.utils.NetworkSingleton;
import com.dorvino.nourish.utils.NourishServiceURL;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ReachUsFragment extends Fragment {
	/**
	 * Used as the log prefix, as the Volley request tag that cancelAllRequests matches, and as the
	 * fragment tag of the feedback dialog.
	 */
	private static final String TAG = "ReachUsFragment";

	/**
	 * Non-null only while a request started here is pending; showProgressDialog sets it and
	 * hideProgressDialog clears it.
	 */
	private ProgressDialog mProgressDialog;
	private Context activityContext;

	/**
	 * Takes no arguments, so no Bundle is attached to the new fragment.
	 */
	public static ReachUsFragment newInstance() {
		return new ReachUsFragment();
	}

	public ReachUsFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		activityContext = getActivity();
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_reach_us, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Confirmation comes first; nothing is sent unless the user taps Yes.
		view.findViewById(R.id.request_video_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle("Request video 1");
				alertDialog.setMessage("Are you sure?");
				alertDialog.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String serviceURL = null;
								// If the URL cannot be encoded, the handler toasts and returns
								// before showProgressDialog, so no progress dialog is left open.
								try {
									serviceURL = NourishServiceURL.reachUsVideo1(getActivity());
								} catch (UnsupportedEncodingException e) {
									Log.e(TAG, TAG + " : requestVideo1 : " + "UnsupportedEncodingException : " + e.getMessage());
									ToastHelper.showUnableToProcess(getActivity());
									return;
								}
								Log.d(TAG, serviceURL);

								// The dialog is shown before the request is queued, and each of
								// the two listeners below dismisses it.
								showProgressDialog();
								GsonRequest<StatusReachUs> stringRequest = new GsonRequest<StatusReachUs>(
										serviceURL,
										StatusReachUs.class,
										null,
										new Response.Listener<StatusReachUs>() {
											@Override
											public void onResponse(StatusReachUs response) {
												// Dismissed before the status is checked, so the
												// dialog closes whether the server accepted the
												// request or not.
												hideProgressDialog();

												Log.d(TAG, TAG + " : requestVideo1 : GsonRequest : onResponse : " + response.toString());
												// A true status shows getResponseMessage; a false
												// status shows getError instead, so both outcomes
												// reach the user as a toast.
												if (response.isStatus())
													ToastHelper.showMessage(getActivity(), response.getResponseMessage());
												else
													ToastHelper.showMessage(getActivity(), response.getError());
											}
										}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										hideProgressDialog();
										Log.e(TAG, TAG + " : requestVideo1 : GsonRequest : onErrorResponse : " + error.getMessage());
										ToastHelper.showUnableToProcess(getActivity());
									}
								});
								// Without this tag, cancelAllRequests(TAG) in onStop and onDestroy
								// would not match this request.
								stringRequest.setTag(TAG);

								NetworkSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
							}
						});
				// A null listener means No only closes the confirmation dialog.
				alertDialog.setNegativeButton("No", null);

				alertDialog.create().show();
			}
		});

		// Follows the same confirm, build-URL, request and toast sequence as the first video
		// button, but uses the reachUsVideo2 URL.
		view.findViewById(R.id.request_video_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle("Request video 2");
				alertDialog.setMessage("Are you sure?");
				alertDialog.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String serviceURL = null;
								try {
									serviceURL = NourishServiceURL.reachUsVideo2(getActivity());
								} catch (UnsupportedEncodingException e) {
									Log.e(TAG, TAG + " : requestVideo2 : " + "UnsupportedEncodingException : " + e.getMessage());
									ToastHelper.showUnableToProcess(getActivity());
									return;
								}
								Log.d(TAG, serviceURL);

								showProgressDialog();
								GsonRequest<StatusReachUs> stringRequest = new GsonRequest<StatusReachUs>(
										serviceURL,
										StatusReachUs.class,
										null,
										new Response.Listener<StatusReachUs>() {
											@Override
											public void onResponse(StatusReachUs response) {
												hideProgressDialog();

												Log.d(TAG, TAG + " : requestVideo2 : GsonRequest : onResponse : " + response.toString());
												if (response.isStatus())
													ToastHelper.showMessage(getActivity(), response.getResponseMessage());
												else
													ToastHelper.showMessage(getActivity(), response.getError());
											}
										}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										hideProgressDialog();
										Log.e(TAG, TAG + " : requestVideo1 : GsonRequest : onErrorResponse : " + error.getMessage());
										ToastHelper.showUnableToProcess(getActivity());
									}
								});
								stringRequest.setTag(TAG);

								NetworkSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
							}
						});
				alertDialog.setNegativeButton("No", null);

				alertDialog.create().show();
			}
		});

		view.findViewById(R.id.general_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses getFragmentManager, not the child fragment manager, so the dialog is
				// attached at the activity level.
				FeedbackDialogFragment.newInstance().show(getFragmentManager(), TAG);
			}
		});

		view.findViewById(R.id.open_house).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenHouseListDialogFragment.newInstance().show(getFragmentManager(), "OpenHouseList");
			}
		});

		view.findViewById(R.id.call_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the holiday request runs here; the bottom sheet is opened later by its
				// listeners.
				callBankHolidayService();
			}
		});
	}

	/**
	 * Produces the call-now bottom sheet. If the device is offline, it shows only an error toast
	 * and opens neither a progress dialog nor the sheet.
	 */
	public void callBankHolidayService() {
		String serviceURL = null;
		try {
			serviceURL = NourishServiceURL.callNowHolidays(getActivity());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, TAG + " : feedback : " + "UnsupportedEncodingException : " + e.getMessage());
			// An encoding failure does not return early here, unlike the video handlers:
			// serviceURL stays empty and the connectivity check still runs.
			serviceURL = "";
		}

		// This is the only flow in the fragment that checks connectivity before showing the
		// progress dialog.
		if (Utils.isDeviceConnectedToInternet(getActivity())) {
			showProgressDialog();
			GsonRequest<BankHolidayResponse> stringRequest = new GsonRequest<BankHolidayResponse>(
					serviceURL,
					BankHolidayResponse.class,
					null,
					new Response.Listener<BankHolidayResponse>() {
						@Override
						public void onResponse(BankHolidayResponse response) {
							hideProgressDialog();

							// A null bank-holiday list gives an empty date list. A list with two
							// entries gives their two dates in the same order.
							List<Holidays.BankHolidays> bankHolidaysList = response.getHolidays().getBank_holidays();
							ArrayList<String> holidays = new ArrayList<>();
							if (bankHolidaysList != null) {
								for (Holidays.BankHolidays holidays1 : bankHolidaysList)
									holidays.add(holidays1.getDate());
							}
							openCallNowBottomSheet(holidays);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressDialog();
					// A failed request still opens the bottom sheet, with an empty holiday list,
					// so the call-now option stays reachable.
					openCallNowBottomSheet(new ArrayList<String>());
					Log.e(TAG, TAG + " : feedback : GsonRequest : onErrorResponse : " + error.getMessage());
				}
			});
			stringRequest.setTag(TAG);

			NetworkSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
		} else
			ToastHelper.showNoInternetConnectionError(getActivity());
	}

	/**
	 * The holiday date strings are handed to the bottom sheet's factory unchanged.
	 */
	private void openCallNowBottomSheet(ArrayList<String> holidayList) {
		CallNowBottomSheetDialogFragment.newInstance(holidayList).
				show(getFragmentManager(), "CallNowBottomSheetDialo");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels every queued request tagged with TAG, so no listener runs against a fragment
		// that has stopped.
		NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
		// A cancelled request never reaches its listeners, so its progress dialog is closed here.
		if (mProgressDialog != null)
			hideProgressDialog();
	}

	private void showProgressDialog() {
		// Indeterminate and not cancelable, so the user cannot close it; only the response or
		// error listener of the pending request, or onStop, removes it.
		mProgressDialog = ProgressDialog.show(getActivity(), null, "Please wait...", true, false);
	}

	private void hideProgressDialog() {
		// Assumes a dialog is currently held. The null assignment afterwards makes the null check
		// in onStop skip the call once the dialog is already gone.
		mProgressDialog.dismiss();
		mProgressDialog = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels again at destruction for any tagged request still in the shared queue.
		NetworkSingleton.getInstance(getActivity()).cancelAllRequests(TAG);
	}
}

/*
 * Shows a searchable, single-choice list of countries, states or cities in a dialog and reports
 * the pick to the hosting activity. The "title" argument decides the kind of list. onViewCreated
 * builds the matching adapter from the "name_list" argument, and the search box and the click
 * handler branch on the same title to reach that adapter. A pick passes its name and ID through
 * EditNameDialoginterface and closes the dialog. An entry named "Other" instead opens a second
 * dialog for free text, which reports through the same callback.
 */
package com.dorvino.nourish.controller.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.UserRegistration;
import com.dorvino.nourish.utils.ToastHelper;

import java.util.ArrayList;

/**
 * Handles its own list clicks, and every handler switches on title, so title has to be set from
 * the arguments before any click or keystroke arrives.
 */
public class CountryStateCityDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "CountryStateCity";
    private ListView lv;
    /**
     * Only the list that matches the title is filled; the other two lists stay null, as do the
     * other two adapters.
     */
    private ArrayList<UserRegistration.Country> countryNameList;
    private ArrayList<UserRegistration.State> stateNameList;
    private ArrayList<UserRegistration.City> cityNameList;
    private String title;
    private TextView heading;
    private EditText inputSearch;

    private CountryAdapter countryAdapter;
    private StateAdapter stateAdapter;
    private CityAdapter cityAdapter;

    /**
     * Set in onAttach from the host context; it receives every selection, whether picked or typed.
     */
    private EditNameDialoginterface editNameDialoginterface;
    private ProgressDialog mProgressDialog;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditNameDialoginterface, or this cast throws
        // ClassCastException when the fragment attaches.
        editNameDialoginterface = (EditNameDialoginterface) context;
    }

    public CountryStateCityDialogFragment() {
    }

    /**
     * Sets no arguments, so the caller must call setArguments with "title" and "name_list" before
     * showing, because onViewCreated reads the list type from them.
     */
    public static CountryStateCityDialogFragment newInstance() {
        CountryStateCityDialogFragment fragment = new CountryStateCityDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_county_state_city, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        lv = (ListView) v.findViewById(R.id.list_view);
        inputSearch = (EditText) v.findViewById(R.id.inputSearch);
        heading = (TextView) v.findViewById(R.id.heading);

        // "title" is compared, ignoring case, with "Country", "State" and "City", and "name_list"
        // must be a serialized ArrayList of the matching UserRegistration type; a title matching
        // none of them leaves the ListView with no adapter.
        if (getArguments() != null) {
            title = getArguments().getString("title");

            if (title.equalsIgnoreCase("Country")) {
                countryNameList = (ArrayList<UserRegistration.Country>) getArguments().getSerializable("name_list");
                countryAdapter = new CountryAdapter(getActivity(), countryNameList);
                lv.setAdapter(countryAdapter);
            } else if (title.equalsIgnoreCase("State")) {
                stateNameList = (ArrayList<UserRegistration.State>) getArguments().getSerializable("name_list");
                stateAdapter = new StateAdapter(getActivity(), stateNameList);
                lv.setAdapter(stateAdapter);
            } else if (title.equalsIgnoreCase("City")) {
                cityNameList = (ArrayList<UserRegistration.City>) getArguments().getSerializable("name_list");
                cityAdapter = new CityAdapter(getActivity(), cityNameList);
                lv.setAdapter(cityAdapter);
            }
        }

        // For example, title "State" gives the heading "Please select your State" and the hint
        // "State name...".
        heading.setText("Please select your " + title);
        inputSearch.setHint(title + " name...");

        // Listview Item Click Listener
        lv.setOnItemClickListener((AdapterView.OnItemClickListener) this);


        /**
         * Enabling Search Filter
         * */
        inputSearch.addTextChangedListener(new TextWatcher() {

            // Each keystroke filters the adapter that matches the title, and the result replaces
            // the rows the ListView shows, so positions in later clicks refer to the filtered
            // rows.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text

                if (title.equalsIgnoreCase("Country")) {
                    countryAdapter.getFilter().filter(cs);
                } else if (title.equalsIgnoreCase("State")) {
                    stateAdapter.getFilter().filter(cs);
                } else if (title.equalsIgnoreCase("City")) {
                    cityAdapter.getFilter().filter(cs);
                }


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog returned here later receives the view from onCreateView, and a window feature
        // must be requested before content is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // These defaults stay in place only if the title matches none of the three kinds.
        int i_id = 0;
        String list_item = null;

        if (title.equalsIgnoreCase("Country")) {
            // getItemAtPosition reads from the adapter, so after a search this returns the item in
            // the clicked row, not the item at that index of the original list.
            UserRegistration.Country country = (UserRegistration.Country) lv.getItemAtPosition(position);
            i_id = country.getCountryID();
            list_item = country.getCountryName();
        } else if (title.equalsIgnoreCase("State")) {
            UserRegistration.State state = (UserRegistration.State) lv.getItemAtPosition(position);
            i_id = state.getStateID();
            list_item = state.getStateName();
        } else if (title.equalsIgnoreCase("City")) {
            UserRegistration.City city = (UserRegistration.City) lv.getItemAtPosition(position);
            i_id = city.getCityID();
            list_item = city.getCityName();
        }

        // A name of "Other", in any case, asks for typed text instead, and this dialog stays open
        // until that text is confirmed.
        if (list_item.equalsIgnoreCase("Other")) {
            inputOtherName();
        } else {
            // For a pick, the host gets the title as tag, the item's name and its numeric ID, and
            // the list dialog then closes.
            editNameDialoginterface.onFinishEditDialog(title, list_item, i_id);
            dismiss();
        }
    }


    /**
     * Implemented by the hosting activity. Despite its name, the second argument carries the
     * chosen or typed name, and the third carries the numeric ID, or 0 for typed text.
     */
    public interface EditNameDialoginterface {
        // tag is title like country, state, city etc,
        void onFinishEditDialog(String tag, String id, int i_id);
    }


    // Custom Adapter class Start

    public class CountryAdapter extends ArrayAdapter<UserRegistration.Country> {

        private class ViewHolder {
            TextView name;
        }

        /**
         * The three adapters differ only in item type and name getter; each inflates the same row
         * layout and caches the row's name TextView in the row's tag.
         */
        public CountryAdapter(Context context, ArrayList<UserRegistration.Country> countryNameList) {
            super(context, R.layout.list_item, countryNameList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            UserRegistration.Country object = getItem(position);
            ViewHolder viewHolder;

            // A recycled row already holds its ViewHolder in its tag, so inflation and
            // findViewById run only when a row is first created.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            viewHolder.name.setText(object.getCountryName());

            return convertView;
        }
    }

    public class StateAdapter extends ArrayAdapter<UserRegistration.State> {

        private class ViewHolder {
            TextView name;
        }

        public StateAdapter(Context context, ArrayList<UserRegistration.State> stateNameList) {
            super(context, R.layout.list_item, stateNameList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            UserRegistration.State object = getItem(position);
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            viewHolder.name.setText(object.getStateName());

            return convertView;
        }
    }

    public class CityAdapter extends ArrayAdapter<UserRegistration.City> {

        private class ViewHolder {
            TextView name;
        }

        public CityAdapter(Context context, ArrayList<UserRegistration.City> cityNameList) {
            super(context, R.layout.list_item, cityNameList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            UserRegistration.City object = getItem(position);
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            viewHolder.name.setText(object.getCityName());

            return convertView;
        }
    }


    /**
     * Builds the free-text dialog for "Other". It is not cancelable by back press or an outside
     * touch, so only its Cancel button closes it without a result.
     */
    private void inputOtherName() {

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View dialogView = factory.inflate(R.layout.dialog_coupan, null);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Enter " + title + " name");

        final EditText userInputDialogEditText = (EditText) dialogView.findViewById(R.id.userInputDialog);
        userInputDialogEditText.setHint("Enter " + title + " name");

        // The Ok listener is empty because AlertDialog dismisses itself after any built-in button
        // click; the real handler is attached after show.
        dialogBuilder.setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //pull down the cancel button
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialogAndroid = dialogBuilder.create();
        alertDialogAndroid.show();

        // getButton only returns the button once the dialog has been shown, so this must follow
        // show(). Replacing the listener stops the automatic dismiss, which keeps the dialog open
        // on empty input.
        Button positiveButton = alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The check trims the input, but the value is sent untrimmed, so "  Paris " is
                // accepted and passed on as "  Paris ".
                if ((!TextUtils.isEmpty(userInputDialogEditText.getText().toString().trim()))) {
                    String value = String.valueOf(userInputDialogEditText.getText());
                    alertDialogAndroid.dismiss();

                    // Typed names have no ID, so 0 is passed; the text dialog was closed just
                    // above and the list dialog is closed next.
                    editNameDialoginterface.onFinishEditDialog(title, value, 0);
                    dismiss();
                } else {
                    ToastHelper.showLongMessage(getActivity(), " Enter your " + title);
                    return;
                }
            }
        });
    }
}

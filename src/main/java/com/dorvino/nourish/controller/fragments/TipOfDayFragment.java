package com.dorvino.nourish.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.provider.TipOfDay;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.ImageUtil;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;

import java.util.Calendar;

import hirondelle.date4j.DateTime;

/**
 * The tip of the day card of the home screen: the newest TipOfDay stored for the user, with its
 * author, its date and a like button. HomeFragment shows the card only when a tip is stored, and
 * calls updateData after it has stored newly fetched tips.
 */
public class TipOfDayFragment extends Fragment {

    private TextView tipTV, authorTV, dateTV, likeCountTV;
    private ImageView likeIV;

    public TipOfDayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment TipOfDayFragment.
     */
    public static TipOfDayFragment newInstance() {
        return new TipOfDayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tip_of_day, container, false);
        tipTV = (TextView) view.findViewById(R.id.tip_text);
        authorTV = (TextView) view.findViewById(R.id.tip_author);
        dateTV = (TextView) view.findViewById(R.id.tip_date);
        likeCountTV = (TextView) view.findViewById(R.id.tip_like_count);
        likeIV = (ImageView) view.findViewById(R.id.tip_like_iv);

        likeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipOfDay tipOfDay = TipOfDay.getLastRecord(NourishPreferences.getUserId(getActivity()));
                // A tip can be liked once. No path here clears the like.
                if (tipOfDay != null && !tipOfDay.isLike()) {
                    tipOfDay.setLikeCount(tipOfDay.getLikeCount() + 1);
                    tipOfDay.setLike(true);
                    // Marked unsynced so the like is uploaded by the next tip sync.
                    tipOfDay.setSync(false);
                    tipOfDay.save();
                    updateData();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    /**
     * Shows the newest stored tip of the user. Nothing changes when none is stored; the home
     * screen hides the card then.
     */
    public void updateData() {
        if (getView() == null) {
            return;
        }
        TipOfDay tipOfDay = TipOfDay.getLastRecord(NourishPreferences.getUserId(getActivity()));
        if (tipOfDay == null) {
            return;
        }
        tipTV.setText(tipOfDay.getTipInfo());
        if (StringUtil.isNullOrEmpty(tipOfDay.getAuthor())) {
            authorTV.setVisibility(View.GONE);
        } else {
            authorTV.setVisibility(View.VISIBLE);
            authorTV.setText("- " + tipOfDay.getAuthor());
        }
        likeCountTV.setText(String.valueOf(tipOfDay.getLikeCount()));
        if (tipOfDay.isLike()) {
            likeIV.setImageDrawable(ImageUtil.getTintDrawable(ContextCompat
                    .getDrawable(getContext(), R.drawable.ic_like_filled_24dp), ContextCompat.getColor(getContext(), R.color.red)));
        } else {
            likeIV.setImageDrawable(ImageUtil.getTintDrawable(ContextCompat
                    .getDrawable(getContext(), R.drawable.ic_like_empty_24dp), ContextCompat.getColor(getContext(), R.color.gray_300)));
        }

        // Shown like the voice tip date of the home screen: "today", "yesterday", or a short
        // weekday, day and month parsed from yyyy-MM-dd. A null or empty date shows nothing.
        if (!StringUtil.isNullOrEmpty(tipOfDay.getDate())) {
            DateTime tipDate = DateFormatOperation.getDateTimeFromString(tipOfDay.getDate(), "yyyy-MM-dd");
            DateTime currentDate = DateFormatOperation.convertDateToDateTime(Calendar.getInstance().getTime());
            if (tipDate.equals(currentDate)) {
                dateTV.setText(getString(R.string.today));
            } else if (tipDate.equals(currentDate.minusDays(1))) {
                dateTV.setText(getString(R.string.yesterday));
            } else {
                dateTV.setText(DateFormatOperation.converDateTimeFormat(tipOfDay.getDate(),
                        DateFormatOperation.getDateFormat("yyyy-MM-dd"),
                        DateFormatOperation.getDateFormat("EEE, d MMM")));
            }
        } else {
            dateTV.setText("");
        }
    }
}

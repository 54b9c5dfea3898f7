/*
 * Loads the grouped journal rows from Journal into a two-type adapter and reloads the whole list
 * after each save. A new note is written in an alert dialog with a multi-line field. Its save
 * button trims the text, stores a new Journal dated at local midnight for the current user with
 * the next palette colour, and refreshes the list. The rows are for display only and do not react
 * to taps.
 */
package com.dorvino.gratitude.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.HomeUpActivity;
import com.dorvino.nourish.model.provider.Journal;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The gratitude journal: the Journal notes grouped by day, newest day first, each day under a
 * date header (as Journal.getJournalGroupByDate lays them out), and a button to write a new note
 * for today. A note is stored with the start of today as its date, so one day's notes share a
 * group, and with a colour taken in turn from a small palette.
 */
public class MyJournalActivity extends HomeUpActivity {

    /**
     * Colour resources, resolved to colour ints only when a note is saved; the adapter paints the
     * colour stored with the note, not an index into this array.
     */
    private static final int[] NOTE_COLORS = {R.color.journal_note_1, R.color.journal_note_2,
            R.color.journal_note_3, R.color.journal_note_4};

    private JournalAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_journal);

        showHomeUp("  My Journal");

        ListView listView = findViewById(R.id.journal_list);
        listView.setEmptyView(findViewById(R.id.journal_empty));
        mAdapter = new JournalAdapter(this);
        listView.setAdapter(mAdapter);

        findViewById(R.id.journal_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddNoteDialog();
            }
        });

        updateJournal();
    }

    /**
     * Replaces the adapter's whole list with a fresh query result; called once at start and after
     * each save.
     */
    private void updateJournal() {
        mAdapter.setJournals(Journal.getJournalGroupByDate());
    }

    private void showAddNoteDialog() {
        final EditText notes = new EditText(this);
        notes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        notes.setMinLines(3);
        notes.setHint(R.string.journal_hint);

        FrameLayout container = new FrameLayout(this);
        int padding = Utils.convertDpToPixels(this, 20);
        // An inset of 20 dp at the sides and 10 dp at the top keeps the field off the dialog
        // edges.
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(notes);

        new AlertDialog.Builder(this)
                .setTitle(R.string.journal_add)
                .setView(container)
                .setPositiveButton(R.string.journal_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed first, so text of spaces only counts as empty.
                        String text = String.valueOf(notes.getText()).trim();
                        // An empty note is not kept.
                        if (!TextUtils.isEmpty(text)) {
                            saveNote(text);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void saveNote(String text) {
        Calendar today = Calendar.getInstance();
        // Zeroing the time gives every note written today the same date, which is what puts them
        // under one header.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // The index is the stored Journal count modulo the palette size: with 5 notes stored, 5 %
        // 4 = 1 picks journal_note_2, and the note after it gets journal_note_3.
        int colorRes = NOTE_COLORS[(int) (Journal.count(Journal.class) % NOTE_COLORS.length)];
        // Saved before updateJournal, so the reload includes the new note.
        new Journal(today.getTime(), NourishPreferences.getUserId(this), text,
                ContextCompat.getColor(this, colorRes)).save();
        updateJournal();
    }

    /**
     * Date headers and notes, told apart by Journal.getViewType().
     */
    private static class JournalAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        /**
         * Starts empty so getCount works before setJournals is first called.
         */
        private List<Journal> mJournals = new ArrayList<>();

        JournalAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        void setJournals(List<Journal> journals) {
            // The given list is kept, not copied, and shown as it is.
            mJournals = journals;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mJournals.size();
        }

        @Override
        public Journal getItem(int position) {
            return mJournals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id changes whenever the list is reloaded.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Header and note rows; getItemViewType must return 0 or 1 so that the list recycles
            // each row into a view of its own kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getViewType();
        }

        @Override
        public boolean isEnabled(int position) {
            // No row reacts to taps or shows a selection.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Journal journal = getItem(position);
            if (journal.getViewType() == Journal.JOURNAL_HEADER) {
                // A recycled view only ever comes from the same kind of row, so an inflated header
                // or note layout can be reused as is.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.cell_journal_header, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.journal_date)).setText(journal.getDisplayDate());
            } else {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.cell_journal_note, parent, false);
                }
                TextView note = convertView.findViewById(R.id.journal_note);
                note.setText(journal.getNotes());
                note.setBackgroundColor(journal.getColor());
            }
            return convertView;
        }
    }
}

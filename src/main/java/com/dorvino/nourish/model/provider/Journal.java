/*
 * Sugar ORM record for a dated, coloured note belonging to a user. getJournalGroupByDate turns the
 * stored notes into a flat list for a list view: one header per distinct date, newest date first,
 * followed by that date's notes. The header flag and display date are not stored and exist only on
 * the objects in that list.
 */
package com.dorvino.nourish.model.provider;

import com.dorvino.nourish.utils.DateFormatOperation;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Journal extends SugarRecord {
    public static final int JOURNAL_HEADER = 0;
    public static final int JOURNAL_CONTENT = 1;
    /**
     * Not stored; getViewType maps true to JOURNAL_HEADER (0) and false to JOURNAL_CONTENT (1).
     */
    @Ignore
    private boolean isHeader = false;
    @Ignore
    private String displayDate = "";
    private Date date;
    private String userId;
    private String notes;
    private int color;

    public Journal() {
    }

    public int getViewType() {
        return isHeader ? JOURNAL_HEADER : JOURNAL_CONTENT;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public Date getDate() {
        return date;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Journal(Date date, String userId, String notes, int color) {
        this.date = date;
        this.userId = userId;
        this.notes = notes;
        this.color = color;
    }

    public static List<Journal> getJournalGroupByDate() {
        // Each header shows its date as text such as weekday, day, month name and year, per the
        // pattern given.
        SimpleDateFormat simpleDateFormat = DateFormatOperation.getDateFormat("EEE, dd MMM yyyy");
        // Grouping by date with date DESC yields one row per distinct date, newest first; that row
        // becomes the header object.
        List<Journal> list = find(Journal.class, "id > ?", new String[]{"0"}, "date", "date DESC", null);
        List<Journal> journalList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (Journal journal : list) {
                journal.setHeader(true);
                journal.setDisplayDate(simpleDateFormat.format(journal.getDate()));
                journalList.add(journal);
                // The date query also matches the row used as the header, so each note of that
                // date appears again as content. For example, Monday notes with ids 3 and 5 and a
                // Tuesday note with id 7 give: Tuesday header, 7, Monday header, 5, 3.
                journalList.addAll(getJournalByDat(journal.getDate()));
            }
        }
        return journalList;
    }

    public static List<Journal> getJournalByDat(Date date) {
        // Matches the stored value against date.getTime(), so only notes with exactly the same
        // instant match, not everything on the same calendar day. Results are ordered newest id
        // first, and an empty list is returned instead of null.
        List<Journal> journalList = find(Journal.class, "date = ?", new String[]{String.valueOf(date.getTime())}, null, "id DESC",null);
        return (journalList != null) ? journalList :
                new ArrayList<Journal>();
    }
}

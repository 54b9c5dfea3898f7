/*
 * Tracks, per clinic, diet and date, one local record of a day's diary state: whether data is
 * available and whether it has been synced to the server. Records are Sugar ORM rows queried by
 * column names such as clinic_id and diet_id. createNourishDataObject finds or creates the row for
 * a date and diet, updateSyncFlag then marks it as holding unsynced data, and
 * getNourishData(clinicId, synced) selects rows by that flag. The class is also Parcelable.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.utils.StringUtil;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class NourishData extends SugarRecord implements Parcelable {
    public String clinicId;
    public String dietId;
    public String wakeUpTime;
    public String date;
    /**
     * The query in getNourishData compares synced against "1" or "0", matching how these booleans
     * are kept in the table.
     */
    public boolean dataAvailable;
    public boolean synced;

    public NourishData() {
    }

    /**
     * Leaves synced at its default false. No row is stored until save() is called.
     */
    public NourishData(String clinicId, String dietId, String wakeUpTime, String date, boolean dataAvailable) {
        this.clinicId = clinicId;
        this.dietId = dietId;
        this.wakeUpTime = wakeUpTime;
        this.date = date;
        this.dataAvailable = dataAvailable;
    }

    /**
     * Leaves out clinicId and synced.
     */
    @Override
    public String toString() {
        return "NourishData{" +
                "dietId='" + dietId + '\'' +
                ", wakeUpTime='" + wakeUpTime + '\'' +
                ", date='" + date + '\'' +
                ", dataAvailable=" + dataAvailable +
                '}';
    }


    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings, then the two booleans as single bytes (1 for true, 0 for false). The
     * Parcel constructor must read them in the same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clinicId);
        dest.writeString(this.dietId);
        dest.writeString(this.wakeUpTime);
        dest.writeString(this.date);
        dest.writeByte(dataAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(synced ? (byte) 1 : (byte) 0);
    }

    private NourishData(Parcel in) {
        this.clinicId = in.readString();
        this.dietId = in.readString();
        this.wakeUpTime = in.readString();
        this.date = in.readString();
        // Any nonzero byte reads back as true.
        this.dataAvailable = in.readByte() != 0;
        this.synced = in.readByte() != 0;
    }

    public static final Creator<NourishData> CREATOR = new Creator<NourishData>() {
        @Override
        public NourishData createFromParcel(Parcel source) {
            return new NourishData(source);
        }

        @Override
        public NourishData[] newArray(int size) {
            return new NourishData[size];
        }
    };

    /**
     * returns all the  nourish data stored locally for particular clinic
     */
    public static List<NourishData> getAllDatesNourishData(String clinicId) {
        return NourishData.find(NourishData.class, "clinic_id = ?", clinicId);
    }

    /**
     * returns the nourish data stored locally for particular clinic with the given sync state
     */
    public static List<NourishData> getNourishData(String clinicId, boolean synced) {
        // The flag becomes "1" or "0" because query arguments are passed as strings.
        String sync;
        if (synced) {
            sync = "1";
        } else {
            sync = "0";
        }
        return NourishData.find(NourishData.class, "clinic_id = ? and synced = ?",
                clinicId, sync);
    }

    /**
     * returns already saved clinicId, dietId, Date pair
     */
    public static List<NourishData> getNourishData(String clinicId, String dietId, String date) {
        // Picks the narrowest query that the non-empty arguments allow. The branches are checked
        // in order, so any two non-empty values are caught by the pair branches before the
        // single-value ones. For example, clinicId "c1", an empty dietId and date "d1" take the
        // clinic_id and date branch. When all three are null or empty, no query runs and a new
        // empty list is returned.
        if (!StringUtil.isNullOrEmpty(clinicId) &&
                !StringUtil.isNullOrEmpty(dietId) && !StringUtil.isNullOrEmpty(date)) {
            return NourishData.find(NourishData.class, "clinic_id = ? and diet_id = ? and date = ? ",
                    clinicId, dietId, date);
        } else if (!StringUtil.isNullOrEmpty(clinicId) &&
                !StringUtil.isNullOrEmpty(dietId)) {
            return NourishData.find(NourishData.class, "clinic_id = ? and diet_id = ?",
                    clinicId, dietId);
        } else if (!StringUtil.isNullOrEmpty(clinicId) &&
                !StringUtil.isNullOrEmpty(date)) {
            return NourishData.find(NourishData.class, "clinic_id = ? and date = ?",
                    clinicId, date);
        } else if (!StringUtil.isNullOrEmpty(dietId) &&
                !StringUtil.isNullOrEmpty(date)) {
            return NourishData.find(NourishData.class, "diet_id = ? and date = ?",
                    dietId, date);
        } else if (!StringUtil.isNullOrEmpty(clinicId) &&
                StringUtil.isNullOrEmpty(dietId) && StringUtil.isNullOrEmpty(date)) {
            return NourishData.find(NourishData.class, "clinic_id = ?",
                    clinicId);
        } else if (StringUtil.isNullOrEmpty(clinicId) &&
                !StringUtil.isNullOrEmpty(dietId) && StringUtil.isNullOrEmpty(date)) {
            return NourishData.find(NourishData.class, "diet_id = ?",
                    dietId);
        } else if (StringUtil.isNullOrEmpty(clinicId) &&
                StringUtil.isNullOrEmpty(dietId) && !StringUtil.isNullOrEmpty(date)) {
            return NourishData.find(NourishData.class, "date = ?",
                    date);
        }
        return new ArrayList<>();
    }

    /**
     * Takes date first, then dietId, and ignores clinic. When several rows match, it returns the
     * last one in the list that find returned; when none match, it returns null.
     */
    public static NourishData getNourishDataObject(String date, String dietId) {
        List<NourishData> nourishData = NourishData.find(NourishData.class, "diet_id = ? and date = ?",
                dietId, date);
        if (nourishData != null && nourishData.size() > 0) {
            return nourishData.get(nourishData.size() - 1);
        }
        return null;
    }

    /**
     * Uses the same branch order as getNourishData to choose which rows to delete. When all three
     * arguments are null or empty, nothing is deleted.
     */
    public static void deleteData(String clinicId, String dietId, String date){
        if (!StringUtil.isNullOrEmpty(clinicId) &&
                !StringUtil.isNullOrEmpty(dietId) && !StringUtil.isNullOrEmpty(date)) {
            NourishData.deleteAll(NourishData.class, "clinic_id = ? and diet_id = ? and date = ? ",
                    clinicId, dietId, date);
        } else if (!StringUtil.isNullOrEmpty(clinicId) &&
                !StringUtil.isNullOrEmpty(dietId)) {
            NourishData.deleteAll(NourishData.class, "clinic_id = ? and diet_id = ?",
                    clinicId, dietId);
        } else if (!StringUtil.isNullOrEmpty(clinicId) &&
                !StringUtil.isNullOrEmpty(date)) {
            NourishData.deleteAll(NourishData.class, "clinic_id = ? and date = ?",
                    clinicId, date);
        } else if (!StringUtil.isNullOrEmpty(dietId) &&
                !StringUtil.isNullOrEmpty(date)) {
            NourishData.deleteAll(NourishData.class, "diet_id = ? and date = ?",
                    dietId, date);
        } else if (!StringUtil.isNullOrEmpty(clinicId)) {
            NourishData.deleteAll(NourishData.class, "clinic_id = ?",
                    clinicId);
        } else if (!StringUtil.isNullOrEmpty(dietId)) {
            NourishData.deleteAll(NourishData.class, "diet_id = ?",
                    dietId);
        } else if (!StringUtil.isNullOrEmpty(date)) {
            NourishData.deleteAll(NourishData.class, "date = ?",
                    date);
        }
    }

    /**
     * returns the saved nourish data object for the date and diet, creating and saving a new one if none exists
     */
    public static NourishData createNourishDataObject(String sessionDate, String dietId, String clinicId) {
        // The lookup matches only date and diet, so an existing row for that pair is returned even
        // if its clinicId differs. The clinicId argument is used only when a new row is created.
        NourishData nourishDataObject = getNourishDataObject(sessionDate, dietId);
        if (nourishDataObject == null) {
            nourishDataObject = new NourishData();
            nourishDataObject.clinicId = clinicId;
            nourishDataObject.dietId = dietId;
            nourishDataObject.date = sessionDate;
            // The new row is saved right away with dataAvailable and synced both false and
            // wakeUpTime null.
            nourishDataObject.save();
        }

        return nourishDataObject;
    }

    /**
     * making data ready to upload on server:
     * marks it as not synced and as having data available.
     */
    public static void updateSyncFlag(String sessionDate, String dietId) {
        NourishData nourishData = getNourishDataObject(sessionDate, dietId);
        // Nothing happens if no row exists for the date and diet, so createNourishDataObject must
        // have run first for the change to be recorded.
        if (nourishData != null) {
            nourishData.synced = false;
            nourishData.dataAvailable = true;
            nourishData.save();
        }
    }
}

/*
 * Stores one tablet entry (name, timing, duration, unit, expiry text and a day counter) as a Sugar
 * ORM record, with no behaviour beyond accessors and toString. Every date-like value is kept as
 * plain text, so any parsing or date arithmetic is left to the code that reads these fields.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

public class VitaminDetails extends SugarRecord {

    String createdDate;
    private String tabletName;
    private String whenToHave;
    private String forHowLong;
    /**
     * The only numeric field; it stays 0 until set.
     */
    private int addedDays;
    private String lastTriggerDay;
    private String expireDate;
    public  String unit;
    private  String expire;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getTabletName() {
        return tabletName;
    }

    public void setTabletName(String tabletName) {
        this.tabletName = tabletName;
    }

    public String getWhenToHave() {
        return whenToHave;
    }

    public void setWhenToHave(String whenToHave) {
        this.whenToHave = whenToHave;
    }

    public String getForHowLong() {
        return forHowLong;
    }

    public void setForHowLong(String forHowLong) {
        this.forHowLong = forHowLong;
    }

    public void setLastTriggerDay(String lastTriggerDay) {
        this.lastTriggerDay = lastTriggerDay;
    }

    public String getLastTriggerDay() {
        return lastTriggerDay;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public int getAddedDays() {
        return addedDays;
    }

    public void setAddedDays(int addedDays) {
        this.addedDays = addedDays;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    /**
     * Empty constructor used by Sugar ORM when it builds records from rows.
     */
    public VitaminDetails() {
    }

    /**
     * Arguments map one-to-one onto the nine fields in declaration order, so unit is passed
     * between expireDate and expire.
     */
    public VitaminDetails(String createdDate, String tabletName, String whenToHave, String forHowLong, int addedDays, String lastTriggerDay, String expireDate, String unit, String expire) {
        this.createdDate = createdDate;
        this.tabletName = tabletName;
        this.whenToHave = whenToHave;
        this.forHowLong = forHowLong;
        this.addedDays = addedDays;
        this.lastTriggerDay = lastTriggerDay;
        this.expireDate = expireDate;
        this.unit = unit;
        this.expire = expire;
    }

    /**
     * Lists all nine fields, with addedDays placed after expireDate rather than in declaration
     * order.
     */
    @Override
    public String toString() {
        return "VitaminDetails{" +
                "createdDate='" + createdDate + '\'' +
                ", tabletName='" + tabletName + '\'' +
                ", whenToHave='" + whenToHave + '\'' +
                ", forHowLong='" + forHowLong + '\'' +
                ", lastTriggerDay='" + lastTriggerDay + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", addedDays=" + addedDays +
                ", unit='" + unit + '\'' +
                ", expire='" + expire + '\'' +
                '}';
    }
}

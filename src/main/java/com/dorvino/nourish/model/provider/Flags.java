package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

import java.util.List;

/**
 * Sugar ORM record for a named flag (see NourishConstants.Flags) with a status and a message. Some
 * flags only mark that something happened for a message such as a date or a version; for switch
 * flags the status is 1 for on and 0 for off.
 */
public class Flags extends SugarRecord {
    private String flagname;
    private int status;
    private String message;

    public Flags() {
    }

    public Flags(String flagname, int status, String message) {
        this.flagname = flagname;
        this.status = status;
        this.message = message;
    }

    /**
     * The newest row for the flag decides: status 1 is on. A flag that was never stored reads as
     * on.
     */
    public static boolean getFlagStatus(String flagname) {
        List<Flags> list = Flags.find(Flags.class, "flagname = ?", new String[]{flagname}, null, "id DESC", "1");
        if (list == null || list.size() == 0) {
            return true;
        }
        return list.get(0).status == 1;
    }

    @Override
    public String toString() {
        return "Flags{" +
                "flagname='" + flagname + '\'' +
                ", status=" + status +
                ", message='" + message + '\'' +
                '}';
    }
}

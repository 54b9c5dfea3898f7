/*
 * Stores a clinic id and a star URL as a Sugar ORM row; beyond its two public fields it adds only
 * toString.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

public class NourishStar extends SugarRecord {

    public String clinicId;
    public String starURL;

    @Override
    public String toString() {
        return "NourishStar{" +
                "clinicId='" + clinicId + '\'' +
                ", starURL='" + starURL + '\'' +
                '}';
    }
}

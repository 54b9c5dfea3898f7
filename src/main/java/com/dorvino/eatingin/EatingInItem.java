package com.dorvino.eatingin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One recipe of the getEatingInRecipes "eating_in_array", JSON {nei_id, title, urls: [image url]}.
 * neiId is the paging cursor sent back as global_id for the next page. Serializable, because the
 * gallery hands the item to its detail screen as a Bundle extra.
 */
public class EatingInItem implements Serializable {

    @SerializedName("nei_id")
    private long neiId;

    @SerializedName("title")
    private String title;

    /**
     * The gallery cell shows the first URL, so the list must not be empty.
     */
    @SerializedName("urls")
    private List<String> urls;

    public long getNeiId() {
        return neiId;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getUrls() {
        return urls;
    }
}

package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;

import java.io.Serializable;

/**
 * A feedback row, shown beneath its FeedbackSection when that is expanded. The adapter picks the
 * message and picture from the title.
 */
public class FeedbackContent implements CellContentTypeInterface, Serializable {

    @Override
    public boolean isOther() {
        return false;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isSubCategory() {
        return false;
    }

    /**
     * Id of the stored InstantFeedback row
     */
    public Long foodLogId;
    /**
     * Title of the feedback
     */
    public String title;
    /**
     * Text of the feedback
     */
    public String value;

    public FeedbackContent(Long foodLogId, String title, String value) {
        this.foodLogId = foodLogId;
        this.title = title;
        this.value = value;
    }

    @Override
    public String toString() {
        return "FeedbackContent{" +
                "foodLogId=" + foodLogId +
                ", title='" + title + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}

package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvino.nourish.model.bean.SleepTimeContent;
import com.dorvino.nourish.model.bean.SleepTimeSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;

import java.util.List;

/**
 * The day's sleep slots: one section per slot with a delete button, and the start and end time
 * rows of an expanded slot directly below it.
 */
public class SleepTimeListAdapter extends DeletableSectionListAdapter {

	public SleepTimeListAdapter(Context context,
								List<CellContentTypeInterface> objects, View.OnClickListener deleteClickListener) {
		super(context, objects, deleteClickListener);
	}

	@Override
	void bindSection(CellContentTypeInterface cell, TextView title, TextView time) {
		SleepTimeSection item = (SleepTimeSection) cell;
		title.setText(TextUtils.isEmpty(item.label) ? "--" : item.label);
		time.setText(item.time);
	}

	@Override
	void bindContent(CellContentTypeInterface cell, TextView key, TextView value) {
		SleepTimeContent item = (SleepTimeContent) cell;
		// Position 1 is the slot's start and 2 its end; tapping the row edits that time.
		key.setText(item.position == 1 ? "Start Time" : "End Time");
		value.setText(TextUtils.isEmpty(item.time) ? "--" : item.time);
	}
}

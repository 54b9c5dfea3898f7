package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvino.nourish.model.bean.FoodLogContent;
import com.dorvino.nourish.model.bean.FoodLogSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.utils.DateFormatOperation;

import java.util.List;

/**
 * The day's food log: one section per meal entry with a delete button, and the logged foods of an
 * expanded section directly below it.
 */
public class FoodLogListAdapter extends DeletableSectionListAdapter {

	public FoodLogListAdapter(Context context,
							  List<CellContentTypeInterface> objects, View.OnClickListener deleteClickListener) {
		super(context, objects, deleteClickListener);
	}

	@Override
	void bindSection(CellContentTypeInterface cell, TextView title, TextView time) {
		FoodLogSection item = (FoodLogSection) cell;
		title.setText(item.title);
		// Entry times are stored as 24-hour "HH:mm" and shown as, e.g., "08:30 AM".
		time.setText(DateFormatOperation.converDateTimeFormat(item.time,
				DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM));
	}

	@Override
	void bindContent(CellContentTypeInterface cell, TextView key, TextView value) {
		FoodLogContent item = (FoodLogContent) cell;
		// An empty or null name or quantity is shown as "--".
		key.setText(TextUtils.isEmpty(item.foodName) ? "--" : item.foodName);
		value.setText(TextUtils.isEmpty(item.quantity) ? "--" : item.quantity);
	}
}

/*
 * Binds a list of Activity records to rows of the cell_activity layout, showing each activity's
 * name and start time in one text view and its duration in another. Rows are recycled through a
 * ViewHolder kept as the row's tag, and every row's delete icon shares the one click listener
 * given to the constructor.
 */
package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.provider.Activity;
import com.dorvino.nourish.utils.DateFormatOperation;

import java.util.List;

public class ActivityDataAdapter extends ArrayAdapter<Activity> {

	private Context context;
	/**
	 * The same list handed to super, so getView reads exactly the items the ArrayAdapter counts.
	 */
	private List<Activity> objects;
	private LayoutInflater inflater;
	private View.OnClickListener mDeleteClickListener;


	public ActivityDataAdapter(Context context, int resource,
			List<Activity> objects, View.OnClickListener mDeleteClickListener) {
		super(context, resource, objects);
		this.objects = objects;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mDeleteClickListener = mDeleteClickListener;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a freshly inflated row has its child views looked up and the delete listener
		// attached; a recycled row already carries both through its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_activity, null);

			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.delete = (ImageView) convertView.findViewById(R.id.cell_delete);
			holder.delete.setOnClickListener(mDeleteClickListener);

			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();


		final Activity item = objects.get(position);

		// Stays empty when startTime is null or blank, so the title then shows the name followed
		// only by a tab.
		String activityTime = "";

		// Reformats the stored time from the TIME_FORMAT_24_HOURS pattern to the
		// TIME_FORMAT_12_HOURS_WITH_AM_PM pattern.
		if(item.startTime != null && !item.startTime.equalsIgnoreCase(""))
			activityTime = DateFormatOperation.converDateTimeFormat(item.startTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);


		holder.title.setText(item.activityName + "	"+activityTime);
		// Concatenating with an empty string turns the duration into text before it reaches
		// setText.
		holder.quantity.setText(item.activityDuration+"");

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView quantity;
		public ImageView delete;
	}
}

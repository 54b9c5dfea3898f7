package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.provider.SmartDiaryDetailData;

import java.util.List;

/**
 * The foods of one smart diary meal, each with its quantity and add / subtract buttons. It also
 * keeps which rows are selected for deletion.
 */
public class SmartDietListAdapter extends ArrayAdapter<SmartDiaryDetailData> {

	private LayoutInflater inflater;
	private List<SmartDiaryDetailData> items;
	private View.OnClickListener mAddClickListener;
	private View.OnClickListener mSubtractClickListener;

	/**
	 * Selected positions, as given to toggleSelection; an unselected position has no entry.
	 */
	private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

	public SmartDietListAdapter(Context context,
			List<SmartDiaryDetailData> objects, View.OnClickListener mAddClickListener, View.OnClickListener mSubtractClickListener) {
		// The resource ids are -1 because getView inflates its own rows.
		super(context, -1, -1, objects);
		items = objects;
		this.mAddClickListener = mAddClickListener;
		this.mSubtractClickListener = mSubtractClickListener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Selects the position if it is not selected, and unselects it if it is.
	 */
	public void toggleSelection(int position) {
		if (!mSelectedItemsIds.get(position))
			mSelectedItemsIds.put(position, true);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_diet_content, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			// Listeners are attached only when a view is inflated, and recycled rows keep them.
			// They receive the clicked view and find its row with getPositionForView.
			holder.add = (ImageView) convertView.findViewById(R.id.add);
			holder.add.setOnClickListener(mAddClickListener);
			holder.subtract = (ImageView) convertView.findViewById(R.id.subtract);
			holder.subtract.setOnClickListener(mSubtractClickListener);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		SmartDiaryDetailData item = items.get(position);
		holder.title.setText(item.getItemName());
		holder.quantity.setText(String.valueOf(item.getQuantity()));

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView quantity;
		public ImageView add;
		public ImageView subtract;
	}
}

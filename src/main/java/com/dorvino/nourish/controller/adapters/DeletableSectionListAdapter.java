package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.interfaces.CellExpansionListener;

import java.util.List;

/**
 * A list of sections (type 0) with a delete button each, and the key/value rows of an expanded
 * section (type 1) directly below it. Subclasses set the texts of the rows.
 */
public abstract class DeletableSectionListAdapter extends ArrayAdapter<CellContentTypeInterface> {

	private List<CellContentTypeInterface> items;
	private LayoutInflater inflater;
	private View.OnClickListener deleteClickListener;

	DeletableSectionListAdapter(Context context,
								List<CellContentTypeInterface> objects, View.OnClickListener deleteClickListener) {
		// The resource ids are -1 because getView inflates its own rows.
		super(context, -1, -1, objects);
		items = objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.deleteClickListener = deleteClickListener;
	}

	/**
	 * Sets the title and time of a section row.
	 */
	abstract void bindSection(CellContentTypeInterface item, TextView title, TextView time);

	/**
	 * Sets the key and value of a content row.
	 */
	abstract void bindContent(CellContentTypeInterface item, TextView key, TextView value);

	@Override
	public int getViewTypeCount() {
		// Must match the two values returned by getItemViewType (FoodLogFragment.ViewType,
		// UserSleepTimeListActivity.ViewType).
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if(items.get(position).isSection())
			return 0;
		else
			return 1;
	}

	public void addAt(CellContentTypeInterface item, int index)
	{
		// Changes the shared backing list without notifying; callers notify after inserting.
		items.add(index, item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		switch (viewType) {
			case 0: {
				SectionViewHolder holder;

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.cell_deletable_section, parent, false);
					holder = new SectionViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.arrow = (ImageView) convertView.findViewById(R.id.cell_expansion_indicator);
					// The listener gets the clicked button and finds its row with
					// getPositionForView.
					holder.delete = (ImageView) convertView.findViewById(R.id.cell_delete);
					holder.delete.setOnClickListener(deleteClickListener);
					convertView.setTag(holder);
				} else
					holder = (SectionViewHolder) convertView.getTag();

				CellContentTypeInterface item = items.get(position);
				if(((CellExpansionListener) item).isCellExpanded())
					holder.arrow.setImageResource(R.drawable.ic_collapse);
				else
					holder.arrow.setImageResource(R.drawable.ic_expand);

				bindSection(item, holder.title, holder.time);
				break;
			}
			case 1: {
				ContentViewHolder holder;

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.cell_content, parent, false);
					holder = new ContentViewHolder();
					holder.key = (TextView) convertView.findViewById(R.id.key);
					holder.value = (TextView) convertView.findViewById(R.id.value);
					convertView.setTag(holder);
				} else
					holder = (ContentViewHolder) convertView.getTag();

				bindContent(items.get(position), holder.key, holder.value);
				break;
			}
			default:
				return super.getView(position, convertView, parent);
		}
		return convertView;
	}

	static class SectionViewHolder {
		public TextView title;
		public TextView time;
		public ImageView arrow;
		public ImageView delete;
	}

	static class ContentViewHolder {
		public TextView key;
		public TextView value;
	}
}

/*
 * Shows a flat list of CellContentTypeInterface entries as an expandable diet list. Category
 * section rows are followed by content rows that callers insert with addAt. getItemViewType picks
 * one of four row kinds from isSection, isOther and isSubCategory. getView inflates and binds the
 * matching layout, and it recycles rows through per-kind view holders kept in each row's tag. The
 * add and subtract icons on every content row share the two listeners from the constructor.
 * Expansion state lives on DietItem and here only chooses the arrow icon.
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
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.DietData;
import com.dorvino.nourish.model.provider.DietItem;

import java.util.List;

public class DefaultDietListAdapter extends ArrayAdapter<CellContentTypeInterface> {

	private LayoutInflater inflater;
	/**
	 * The same list passed to super, so inserting into it through addAt also changes what getCount
	 * reports.
	 */
	private List<CellContentTypeInterface> dietLists;
	private View.OnClickListener mAddClickListener;
	private View.OnClickListener mSubtractClickListener;

	public DefaultDietListAdapter(Context context,
			List<CellContentTypeInterface> objects, View.OnClickListener mAddClickListener, View.OnClickListener mSubtractClickListener) {
		// Both resource ids are -1, so there is no default row layout; every row is built in
		// getView.
		super(context, -1, -1, objects);
		dietLists = objects;
		this.mAddClickListener = mAddClickListener;
		this.mSubtractClickListener = mSubtractClickListener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the values 0 to 3 returned by getItemViewType, since ListView keeps a
		// separate recycle pool for each type below this count.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {

		//Return section layout if content is section  or normal item
		if(dietLists.get(position).isSection())
		{
			//Return normal category section
			if(!dietLists.get(position).isOther())
				return 0;

			//Return 'other' category section
			else
				return 1;
		}
		else
		{
			//Return normal category sub item
			if(dietLists.get(position).isSubCategory())
				return 3;
				
			//Return 'other' category sub item or normal category sub item
			else
			return 2;
			
		}
	}


	//Add food data to list.
	public void addAt(CellContentTypeInterface item, int index)
	{
		// Inserts straight into the backing list, so nothing is refreshed automatically. The
		// caller follows it with notifyDataSetChanged. The index must lie between 0 and the list
		// size.
		dietLists.add(index, item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views come only from the pool of the same type, so the holder cast in each case
		// matches the holder created when that view was inflated.
		int viewType = getItemViewType(position);

		switch (viewType) {

			case 0: { //For normal category row cell
				SectionNormalViewHolder holder;

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.cell_diet_category, parent, false);
					holder = new SectionNormalViewHolder();

					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.mainQuantity = (TextView) convertView.findViewById(R.id.main_quantity);
					holder.arrow = (ImageView) convertView.findViewById(R.id.cell_expansion_indicator);
					convertView.setTag(holder);

				} else
					holder = (SectionNormalViewHolder) convertView.getTag();


				// Entries reported as normal sections must be DietItem objects, or this cast
				// fails.
				final DietItem item = (DietItem) dietLists.get(position);

				if(item.isCellExpanded())
					holder.arrow.setImageResource(R.drawable.ic_collapse);
				else
					holder.arrow.setImageResource(R.drawable.ic_expand);

				holder.title.setText(item.getFoodName());

				// A normal section whose name is "Other" in any letter case hides its quantity.
				// INVISIBLE keeps the space in the layout.
				if(item.getFoodName().equalsIgnoreCase("Other"))
					holder.mainQuantity.setVisibility(View.INVISIBLE);
				else
				{
					// Visibility is reset explicitly because a recycled row may still be hidden
					// from an earlier "Other" binding.
					holder.mainQuantity.setVisibility(View.VISIBLE);
					holder.mainQuantity.setText(item.getParentQuanrity());
				}


				break;
			}
			// Reuses the category layout but binds only the title, so the arrow and quantity keep
			// their layout defaults.
			case 1: { //For 'other' category row
				SectionOtherViewHolder holder;

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.cell_diet_category, parent, false);
					holder = new SectionOtherViewHolder();

					holder.title = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder);

				} else
					holder = (SectionOtherViewHolder) convertView.getTag();


				final DietItem item = (DietItem) dietLists.get(position);

				holder.title.setText(item.getFoodName());

				break;
			}
			case 2: { // For normal category expanded item or other category item.

				ContentViewHolder holder;

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.cell_diet_content, parent, false);

					holder = new ContentViewHolder();

					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.quantity = (TextView) convertView.findViewById(R.id.quantity);

					holder.add = (ImageView) convertView.findViewById(R.id.add);
					// Listeners are attached once at inflation. The shared listener must find the
					// row from the clicked view itself.
					holder.add.setOnClickListener(mAddClickListener);
					holder.subtract = (ImageView) convertView.findViewById(R.id.subtract);
					holder.subtract.setOnClickListener(mSubtractClickListener);
					convertView.setTag(holder);

				} else
					holder = (ContentViewHolder) convertView.getTag();


				final DietItem item = (DietItem) dietLists.get(position);

				holder.title.setText(item.getFoodName());
				// Shows the item's pending quantity rather than a stored total.
				holder.quantity.setText(item.quantityToUpdate);

				break;
			}
			case 3: { // for normal category sub items
				ContentViewHolder holder;

				if (convertView == null) {
					// Sub-category rows use their own layout but the same child ids, which is why
					// ContentViewHolder serves both type 2 and type 3.
					convertView = inflater.inflate(R.layout.cell_diet_content_sub_category, parent, false);

					holder = new ContentViewHolder();

					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.quantity = (TextView) convertView.findViewById(R.id.quantity);

					holder.add = (ImageView) convertView.findViewById(R.id.add);
					holder.add.setOnClickListener(mAddClickListener);

					holder.subtract = (ImageView) convertView.findViewById(R.id.subtract);
					holder.subtract.setOnClickListener(mSubtractClickListener);
					convertView.setTag(holder);

				} else
					holder = (ContentViewHolder) convertView.getTag();


				// Sub-category entries are DietData, not DietItem, and show getTitle instead of a
				// food name.
				final DietData item = (DietData) dietLists.get(position);

				holder.title.setText(item.getTitle());
				holder.quantity.setText(item.quantityToUpdate);

				break;
			}

			default:
				// Unreached for the four types above; falls back to ArrayAdapter's own row
				// building.
				return super.getView(position, convertView, parent);
		}

		return convertView;
	}

	/**
	 * For normal category section row
	 */
	static class SectionNormalViewHolder {
		TextView title;
		TextView mainQuantity;
		public ImageView arrow;
	}


	/**
	 * For Other category section row
	 */
	static class SectionOtherViewHolder {
		TextView title;
		public ImageView add;
	}

	/**
	 * For category expanded item or Other category item row
	 */
	static class ContentViewHolder {
		/**
		 * Shared by view types 2 and 3.
		 */
		TextView title;
		TextView quantity;
		public ImageView add;
		public ImageView subtract;
	}
}

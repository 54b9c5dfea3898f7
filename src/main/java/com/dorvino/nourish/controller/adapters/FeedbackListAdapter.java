/*
 * Renders instant-feedback alerts as an expandable list. FeedbackSection rows show a time, an
 * alert title and an arrow. The FeedbackContent rows inserted after them show a message and an
 * animated image chosen by the content's title. getItemViewType splits entries by isSection, and
 * getView inflates and binds each kind, recycling through view holders stored in row tags. A
 * section whose time contains the shared NourishConstants.InstantFeedback.AUTO_EXPAND_TIME expands
 * itself while it is drawn: it clears that value, inserts its contents below itself, refreshes and
 * scrolls to itself. Most messages come from string resources. Two alert kinds instead read a
 * stored InstantFeedback record from the database.
 */
package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.bean.FeedbackContent;
import com.dorvino.nourish.model.bean.FeedbackSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.InstantFeedback;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;

import java.util.List;

import pl.droidsonroids.gif.GifTextView;

public class FeedbackListAdapter extends ArrayAdapter<CellContentTypeInterface> {

	/**
	 * The same list passed to super, so insertions through addAt change the row count once
	 * notifyDataSetChanged runs.
	 */
	private List<CellContentTypeInterface> items;
	private LayoutInflater inflater;
	private View.OnClickListener listener;

	public FeedbackListAdapter(Context context,
							   List<CellContentTypeInterface> objects, View.OnClickListener listener) {
		// No default layout or text id; every row is inflated in getView.
		super(context, -1, -1, objects);
		items = objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values returned by getItemViewType, so sections and contents recycle
		// from separate pools.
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
		// Inserts without refreshing. Callers, including the auto-expand path below, call
		// notifyDataSetChanged afterwards. The index must be between 0 and the list size.
		items.add(index, item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		switch (viewType) {
			case 0: {
				SectionViewHolder holder;

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.cell_feedback_section, parent, false);
					holder = new SectionViewHolder();
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.feedbackTitle = (TextView) convertView.findViewById(R.id.feedback_title);
					holder.arrow = (ImageView) convertView.findViewById(R.id.cell_expansion_indicator);
					convertView.setTag(holder);
				} else
					holder = (SectionViewHolder) convertView.getTag();

				final FeedbackSection item = (FeedbackSection) items.get(position);
				// The arrow first reflects the stored state. The auto-expand block below may
				// switch it to the collapse icon.
				if(item.isCellExpanded())
					holder.arrow.setImageResource(R.drawable.ic_collapse);
				else
					holder.arrow.setImageResource(R.drawable.ic_expand);


				// Expand this section once if its time matches the pending auto-expand time.
				if(!item.isCellExpanded() && !NourishConstants.InstantFeedback.AUTO_EXPAND_TIME.equalsIgnoreCase("")
						&& item.time.contains(NourishConstants.InstantFeedback.AUTO_EXPAND_TIME)) {

					// This row is about to become expanded, so its arrow shows collapse right
					// away.
					holder.arrow.setImageResource(R.drawable.ic_collapse);
					// Cleared before inserting so that the redraw triggered by
					// notifyDataSetChanged, which binds this section again, does not insert its
					// contents a second time.
					NourishConstants.InstantFeedback.AUTO_EXPAND_TIME = "";

					// Contents go directly under the section. For example, a section at position 3
					// with two contents puts them at 4 and 5 and pushes every later row down by
					// two.
					int mainItemListPosition =  position + 1;

					for(FeedbackContent feedbackContent : item.contents){

						addAt(feedbackContent, mainItemListPosition); // Add main items
						mainItemListPosition ++;
					}

					// Makes the list pick up the inserted rows. The scroll that follows casts
					// parent to ListView, so this adapter must be set on a ListView.
					notifyDataSetChanged();

					// Marked currently selected section "expanded" after adding items to display.
					item.setCellExpanded(true);

					// Move to top.
					((ListView)parent).smoothScrollToPositionFromTop(position, 0,500);

				}

				// Bound after the auto-expand block, so both the plain and the auto-expanded paths
				// set the same text.
				holder.time.setText(item.time);
				// The stored title is shown with " Alert" appended.
				holder.feedbackTitle.setText(item.feedbackTitle+" Alert");
				break;
			}
			case 1: {
				ContentViewHolder holder;

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.cell_content_feedback, parent, false);	holder = new ContentViewHolder();

					holder.value = (TextView) convertView.findViewById(R.id.value);
					holder.gifTextView = (GifTextView)convertView.findViewById(R.id.gifImage);
					convertView.setTag(holder);

				} else
					holder = (ContentViewHolder) convertView.getTag();

				// Content rows must be FeedbackContent objects for this cast.
				FeedbackContent item = (FeedbackContent) items.get(position);


				// The title is compared case-insensitively with each alert-name string resource in
				// turn. The first match chooses both the message and the background image. A title
				// that matches none of them sets neither view.
				if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.InCorrect_WakeUp_Time))) {
					holder.value.setText(getContext().getResources().getString(R.string.InCorrect_WakeUp_Time_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.wakeup_time);
				}
				else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.First_Hour_Of_Rising))) {
					holder.value.setText(getContext().getResources().getString(R.string.First_Hour_Of_Rising_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.first_hour_alert);
				}
				else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.Only_Tea_Coffee))) {
					holder.value.setText(getContext().getResources().getString(R.string.Only_Tea_Coffee_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.only_tea_or_coffee_alert);
				}
				else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.All_Together))) {
					holder.value.setText(getContext().getResources().getString(R.string.All_Together_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.all_together);
				}
				else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.Eating_Often))) {
					holder.value.setText(getContext().getResources().getString(R.string.Eating_Often_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.frequent_eating_alert);
				}
				else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.Long_Break))) {
					holder.value.setText(getContext().getResources().getString(R.string.Long_Break_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.long_break_alert);
				}
				else if(item.title
						.equalsIgnoreCase(getContext().getResources().getString(R.string.Fluid_After_Meal))) {
					holder.value.setText(getContext().getResources().getString(R.string.Fluid_After_Meal_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.fluid_alert);
				}
				else if(item.title
						.equalsIgnoreCase(getContext().getResources().getString(R.string.Fluid_With_Meal))) {
					// getText keeps any styling spans defined in this resource, which getString
					// would drop.
					holder.value.setText(getContext().getResources().getText(R.string.Fluid_With_Meal_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.fluid_alert);
				}
				else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.More_Breads))) {
					holder.value.setText(getContext().getResources().getString(R.string.More_Breads_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.bread_alert);
				}
				else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.More_Biscuits))) {
					holder.value.setText(getContext().getResources().getString(R.string.More_Biscuits_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.biscuit_alert);
				}
				else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.More_Fruits))) {

					// Looks up the stored feedback by user id and foodLogId on every bind, on the
					// thread drawing the list. Without a stored record the message shows "--".
					List<InstantFeedback> mInstantFeedbackList = InstantFeedback.find(InstantFeedback.class, "clinic_id = ? and id = ?",
							NourishPreferences.getUserId(getContext()),item.foodLogId+"");

					if(mInstantFeedbackList != null && mInstantFeedbackList.size() > 0)
					{

						// The stored message may hold HTML. It is parsed with Html.fromHtml, and
						// "--" is shown when the parsed text is empty.
						String sentence = mInstantFeedbackList.get(0).getMessage();
						CharSequence text = !TextUtils.isEmpty(Html.fromHtml(sentence)) ? Html.fromHtml(sentence) : "--";
						holder.value.setText(text);
					}
					else
						holder.value.setText("--");


					holder.gifTextView.setBackgroundResource(R.drawable.fruit_alert);
				} else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.Job_Well_Done))){
					holder.value.setText(getContext().getResources().getString(R.string.Job_Well_Done_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.job_well_done);
				} else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.Heavy_Meal))){
					holder.value.setText(getContext().getResources().getString(R.string.Heavy_Meal_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.heavy_meal);
				} else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.Quata_Alert))){

					// Same stored-record lookup as the fruit alert: the user id is matched against
					// clinic_id and the row's foodLogId against id.
					List<InstantFeedback> mInstantFeedbackList = InstantFeedback.find(InstantFeedback.class, "clinic_id = ? and id = ?",
							NourishPreferences.getUserId(getContext()),item.foodLogId+"");

					if(mInstantFeedbackList != null && mInstantFeedbackList.size() > 0)
					{
						InstantFeedback mFeedback = mInstantFeedbackList.get(0);

						// The stored message fills the {{food_name}} placeholder wrapped in bold
						// tags. For example, a stored "Rice" becomes "<b>Rice</b>" and renders
						// bold after fromHtml.
						String sentence = getContext().getResources().getString(R.string.Quata_Alert_Msg)
								.replace("{{food_name}}","<b>"+mFeedback.getMessage()+"</b>");

						CharSequence text = !TextUtils.isEmpty(Html.fromHtml(sentence)) ? Html.fromHtml(sentence) : "--";
						holder.value.setText(text);
					}
					else
						holder.value.setText("--");

					// The quota image is set whether or not a stored record was found.
					holder.gifTextView.setBackgroundResource(R.drawable.quota_alert);
				} else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.Dinner_Heavier_Than_Lunch))){
					holder.value.setText(getContext().getResources().getString(R.string.Dinner_Heavier_Than_Lunch_msg));
					holder.gifTextView.setBackgroundResource(R.drawable.dinner_heavier_than_lunch);
				}else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.CARBS_NOT_INCLUDE))){
					holder.value.setText(getContext().getResources().getString(R.string.CARBS_NOT_INCLUDE_MSG));
					holder.gifTextView.setBackgroundResource(R.drawable.carbs_not_included_in_main_meals);
				} else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.FRUITS_WITH_MAIN_MEAL))){
					holder.value.setText(getContext().getResources().getString(R.string.FRUITS_WITH_MAIN_MEAL_MSG));
					holder.gifTextView.setBackgroundResource(R.drawable.fruit_with_main_meals);
				}
else if(item.title.equalsIgnoreCase(getContext().getResources().getString(R.string.Tea_Coffee_With_Carbs))){
					holder.value.setText(getContext().getResources().getString(R.string.Tea_Coffee_With_Carbs_Msg));
					holder.gifTextView.setBackgroundResource(R.drawable.tea_coffee_with_main_meals);
				}


				break;
			}
			default:
				return super.getView(position, convertView, parent);
		}
		return convertView;
	}

	/**
	 * Holds the section row's views so recycled rows skip the findViewById lookups.
	 */
	static class SectionViewHolder {
		public ImageView arrow;
		public TextView time;
		public TextView feedbackTitle;
	}

	static class ContentViewHolder {
		/**
		 * Message text, set from a resource string or from a parsed stored record.
		 */
		public TextView value;
		/**
		 * Shows the alert's animated image, set as its background drawable.
		 */
		public GifTextView gifTextView;
	}
}

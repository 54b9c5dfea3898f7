package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.bean.Content;
import com.dorvino.nourish.model.bean.Section;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * <pre _filter="yes">
 * A WeightCheckListAdapter class use for manage weight check list.
 * </pre>
 */
public class WeightCheckListAdapter extends ArrayAdapter<CellContentTypeInterface> {

    /**
     * List of items.
     */
    private List<CellContentTypeInterface> items;

    /**
     * Used to inflate layout of list views.
     */
    private LayoutInflater inflater;

    /**
     * Calendar instance used to format date.
     */
    private final Calendar calendar;

    /**
     * SimpleDateFormat instance used to format month name.
     */
    private final SimpleDateFormat monthNameFormat;

    /**
     * This Constructor of WeightCheckListAdapter class
     * @param context : A context of the application Activity.
     * @param data : A data to loads items.
     */
    public WeightCheckListAdapter(Context context, List<CellContentTypeInterface> data) {
        // The resource ids are -1 because this class inflates its own rows in getView.
        super(context, -1, -1, data);
        // Kept as the same list handed to super, so changes made through addAt are what the
        // adapter shows.
        items = data;
        calendar = Calendar.getInstance();
        // One calendar and one month-name format are created here and reused for every section row
        // rather than built per row.
        monthNameFormat = DateFormatOperation.getDateFormat("MMMM");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Callback method to be invoked to get the view type of the item at specified position.
     * @param position : The position of the item whose view type is to be returned.
     * @return 0 if the item is a section item, 1 if it is a content item.
     */
    @Override
    public int getItemViewType(int position) {
        // Type 0 is a section header and 1 is a content row. These must stay within 0 to
        // getViewTypeCount() - 1.
        CellContentTypeInterface content = items.get(position);

        if (content.isSection()) {
            return 0;
        }
        return 1;
    }

    /**
     * Callback method to be invoked to add an item to specified position.
     * @param item : A data item the object to add.
     * @param position : An index position at which the specified element is to be addedd.
     */
    public void addAt(CellContentTypeInterface item, int position) {
        // Inserts straight into the backing list without notifyDataSetChanged, so the caller has
        // to refresh the list for the new row to appear.
        items.add(position, item);
    }

    /**
     * Callback method to be invoked to build the section or content view of the item at specified position.
     * @param position : The position of the item within the adapter's data set whose view we want.
     * @param convertView : The old view to reuse, if possible.
     * @param parent : The parent that this view will eventually be attached to.
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // ListView only hands back a recycled view of the same type, so the tag on convertView
        // holds the holder that matches this case.
        switch (type) {
            case 0: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.cell_section, parent, false);

                    SectionViewHolder holder = new SectionViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.arrow = (ImageView) convertView.findViewById(R.id.cell_expansion_indicator);

                    convertView.setTag(holder);
                }

                SectionViewHolder holder = (SectionViewHolder) convertView.getTag();
                // Any item whose isSection() is true must be a Section, or this cast throws.
                Section section = (Section) items.get(position);

                if (section.isCellExpanded()) {
                    holder.arrow.setImageResource(R.drawable.ic_collapse);
                } else {
                    holder.arrow.setImageResource(R.drawable.ic_expand);
                }

                try {
                    // Shows e.g. "<descriptive date> - 72 kg". The title must parse with
                    // DATE_FORMAT_STANDARD.
                    holder.title.setText(Utils.formatDateToDescriptiveDate(section.title, DateFormatOperation.DATE_FORMAT_STANDARD, calendar, monthNameFormat) + " - " + section.weight + " kg");
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparseable title shows "NA" instead of a date.
                    holder.title.setText("NA");
                }

                break;
            }
            case 1: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.cell_content, parent, false);

                    ContentViewHolder holder = new ContentViewHolder();
                    holder.key = (TextView) convertView.findViewById(R.id.key);
                    holder.value = (TextView) convertView.findViewById(R.id.value);

                    convertView.setTag(holder);
                }

                ContentViewHolder holder = (ContentViewHolder) convertView.getTag();
                // Any item whose isSection() is false must be a Content.
                Content content = (Content) items.get(position);

                // An empty or null key or value is shown as "--".
                holder.key.setText((TextUtils.isEmpty(content.key)) ? "--" : content.key);
                holder.value.setText((TextUtils.isEmpty(content.value)) ? "--" : content.value);

                break;
            }
            default: {
                convertView = super.getView(position, convertView, parent);
            }
        }

        return convertView;
    }

    /**
     * Method to get the int Constant value representing the number of types that getView(int, View, android.view.ViewGroup) will return.
     * {@inheritDoc}
     */
    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, or recycled views of one type can be
        // handed to the other.
        return 2;
    }

    /**
     * <pre>
     * A ViewHolder of {@link SectionViewHolder} view.
     * </pre>
     */
    static class SectionViewHolder {

        /**
         * Section title field.
         */
        public TextView title;

        /**
         * Arrow indicator field.
         */
        public ImageView arrow;
    }

    /**
     * <pre>
     * A ViewHolder of {@link ContentViewHolder} view.
     * </pre>
     */
    static class ContentViewHolder {

        /**
         * Content key field.
         */
        public TextView key;

        /**
         * Content value field.
         */
        public TextView value;
    }
}

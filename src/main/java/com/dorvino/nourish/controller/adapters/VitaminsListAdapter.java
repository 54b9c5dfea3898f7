/*
 * Shows a flat list that mixes date section headers with vitamin rows, telling them apart by each
 * item's isSection. A header shows its title turned from the standard date format into a
 * descriptive date, plus an expand or collapse arrow from its expanded flag. A content row shows
 * name, when and howLong joined by spaces. Two view types let the list recycle each kind
 * separately, and addAt inserts rows into the same backing list.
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
import com.dorvino.nourish.model.bean.VitaminContent;
import com.dorvino.nourish.model.bean.VitaminSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class VitaminsListAdapter extends ArrayAdapter<CellContentTypeInterface> {
    private LayoutInflater inflater;
    private List<CellContentTypeInterface> items;

    /**
     * Created once and reused for every header, so formatting a title does not build a new
     * calendar and month-name format for each row.
     */
    private final Calendar calendar;
    private final SimpleDateFormat monthNameFormat;

    public VitaminsListAdapter(Context context, List<CellContentTypeInterface> data) {
        // getView inflates its own layout for both row kinds, so -1 is passed here instead of a
        // layout resource.
        super(context, -1, -1, data);
        items = data;

        calendar = Calendar.getInstance();
        monthNameFormat = DateFormatOperation.getDateFormat("MMMM");

       inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    // 0 = section header, 1 = content row
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isSection()) return 0;
        return 1;
    }

    /**
     * Inserts into the backing list directly; the ListView shows the new row only after
     * notifyDataSetChanged is called.
     */
    public void addAt(CellContentTypeInterface e, int position){
        items.add(position, e);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values that getItemViewType returns (0 and 1). This
        // way the list hands back a recycled view of the same kind, and the tag casts in getView
        // match.
        return 2;
    }

    static class SectionViewHolder {
        public TextView title;
        public ImageView arrow;
    }

    static class ContentViewHolder {
        public TextView text;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        SectionViewHolder sectionViewHolder;
        ContentViewHolder contentViewHolder;
        switch (type) {
            case 0:
                // Because of the view types, a recycled convertView is already a header view, so
                // its tag is reused.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.cell_section, parent, false);
                    sectionViewHolder = new SectionViewHolder();
                    sectionViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    sectionViewHolder.arrow = (ImageView) convertView.findViewById(R.id.cell_expansion_indicator);
                    convertView.setTag(sectionViewHolder);
                }

                sectionViewHolder = (SectionViewHolder) convertView.getTag();
                VitaminSection section = (VitaminSection) items.get(position);
                // The arrow follows the section's expanded flag: the collapse icon when expanded,
                // the expand icon otherwise.
                if(section.isCellExpanded()){
                    sectionViewHolder.arrow.setImageResource(R.drawable.ic_collapse);
                }else {
                    sectionViewHolder.arrow.setImageResource(R.drawable.ic_expand);
                }
                try {
                    // The section title is read as a date in the standard format; a title that
                    // fails to parse shows NA instead.
                    sectionViewHolder.title.setText(Utils.formatDateToDescriptiveDate(section.title, DateFormatOperation.DATE_FORMAT_STANDARD, calendar, monthNameFormat));
                } catch (ParseException e) {
                    e.printStackTrace();
                    sectionViewHolder.title.setText("NA");
                }

                break;

            case 1:
                // As for headers, a recycled convertView here is always a content view and keeps
                // its tagged holder.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.cell_vitamin_content, parent, false);
                    contentViewHolder = new ContentViewHolder();
                    contentViewHolder.text = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(contentViewHolder);
                }

                contentViewHolder = (ContentViewHolder) convertView.getTag();
                VitaminContent content = (VitaminContent) items.get(position);
                // For name, when and howLong values Vitamin C, Morning and 3 months, the row reads
                // Vitamin C Morning 3 months.
                contentViewHolder.text.setText(content.name + " " + content.when + " " + content.howLong);

                break;

            default:
                convertView = super.getView(position, convertView, parent);
                break;

        }

        return convertView;
    }

}

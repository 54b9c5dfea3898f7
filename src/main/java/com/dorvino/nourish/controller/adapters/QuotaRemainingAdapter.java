/*
 * Lists each food's remaining quota as a name and a number with at most two decimals, and paints
 * the number red whenever the quota is negative. Vegetables is handled apart: its quantity string
 * holds two comma-separated values, and it turns red if either value is negative. The two
 * backgrounds are built once in the constructor and shared by every row.
 */
package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.provider.QuotaRemaining;

import java.text.DecimalFormat;
import java.util.List;

public class QuotaRemainingAdapter extends ArrayAdapter<QuotaRemaining>
{
    private List<QuotaRemaining> objects;
    private Context context;
    private LayoutInflater inflater;
    private GradientDrawable gd_normal;
    private GradientDrawable gd_minus;
    /**
     * The pattern #.## drops trailing zeros and keeps at most two decimals, so 2.0 shows as 2 and
     * 0.333 as 0.33.
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    public QuotaRemainingAdapter(Context context, int textViewResourceId,
                           List<QuotaRemaining> objects)
    {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Quota has enough for current diet type
        gd_normal = new GradientDrawable();
        gd_normal.setCornerRadius(4);
        gd_normal.setStroke(1, Color.BLACK);
        gd_normal.setColor(context.getResources().getColor(R.color.white));

        //Quota dont have enough for current diet type
        gd_minus = new GradientDrawable();
        gd_minus.setCornerRadius(4);
        gd_minus.setStroke(1, Color.BLACK);
        gd_minus.setColor(context.getResources().getColor(R.color.caldroid_light_red));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_quota_remaining, null);
            mViewHolder = new ViewHolder();
            mViewHolder.title=(TextView)convertView.findViewById(R.id.title);
            mViewHolder.quantity = (TextView) convertView.findViewById(R.id.quantity);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Rows are read from the list passed to the constructor, by position.
        QuotaRemaining quotaRemaining = objects.get(position);
        mViewHolder.title.setText(quotaRemaining.getFoodName());
        // For Vegetables the quantity is split on commas and the first two parts are parsed as
        // floats. For example, 1.5,-0.25 shows as 1.5,-0.25 on the red background.
        if(quotaRemaining.getFoodName().equals("Vegetables")) {
            String[] array = quotaRemaining.getQuantity().split(",");

            float halfVal = Float.parseFloat(array[0]);
            float fullVal = Float.parseFloat(array[1]);

            if(!(fullVal < 0)) {
                mViewHolder.quantity.setText(df.format(halfVal) + "," + df.format(fullVal));
            } else {
                mViewHolder.quantity.setText(df.format(halfVal) + "," + df.format(fullVal));
            }

            if (halfVal < 0 || fullVal < 0) {
                mViewHolder.quantity.setBackground(gd_minus);
            } else {
                mViewHolder.quantity.setBackground(gd_normal);
            }

        } else {
            // Any other food holds a single float; 3 shows on white, while -1.5 shows on red.
            float value = Float.parseFloat(quotaRemaining.getQuantity());
            mViewHolder.quantity.setText(String.valueOf(df.format(value)));
            if (value < 0)
                mViewHolder.quantity.setBackground(gd_minus);
            else
                mViewHolder.quantity.setBackground(gd_normal);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView quantity;
    }
}

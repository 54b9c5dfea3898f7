package com.dorvino.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Adapter for a {@link DynamicGridView}. It keeps its own copy of the items, which the grid
 * reorders while a cell is dragged, and gives every item an id that stays with it when it moves,
 * so the grid can tell which cell holds the dragged item.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Object> mItems = new ArrayList<>();
    private final int mColumnCount;

    /**
     * Ids are handed out the first time an item is asked for, so items that are added straight to
     * getItems() get one too.
     */
    private final IdentityHashMap<Object, Long> mIdMap = new IdentityHashMap<>();
    private long mNextId = 0;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
        mItems.addAll(items);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The number of columns the grid shows; the grid takes it when the adapter is set.
     */
    public int getColumnCount() {
        return mColumnCount;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        Long id = mIdMap.get(item);
        if (id == null) {
            id = mNextId++;
            mIdMap.put(item, id);
        }
        return id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The adapter's live list. Changes made to it show after notifyDataSetChanged.
     */
    public List<Object> getItems() {
        return mItems;
    }

    /**
     * Moves the item at originalPosition to newPosition; the items between shift by one.
     */
    public void reorderItems(int originalPosition, int newPosition) {
        mItems.add(newPosition, mItems.remove(originalPosition));
        notifyDataSetChanged();
    }
}

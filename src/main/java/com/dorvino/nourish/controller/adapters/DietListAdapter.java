package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.view.View;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;

import java.util.List;

/**
 * The diet list of the diary screens (DietFragment, EODDietFragment, EODAddItemActivity). It shows
 * the same rows as the default diet list, with the same view types and addAt, so it is that
 * adapter under the name these screens use.
 */
public class DietListAdapter extends DefaultDietListAdapter {

	public DietListAdapter(Context context,
			List<CellContentTypeInterface> objects, View.OnClickListener mAddClickListener, View.OnClickListener mSubtractClickListener) {
		super(context, objects, mAddClickListener, mSubtractClickListener);
	}
}

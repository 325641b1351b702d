/*
 * Binds category rows into the home screen's list view: setListItems swaps in the data and tells
 * the list to redraw, and getView fills a reused or new row from the CategoryView at that
 * position. The list is the only state, and every read goes through getItem.
 */
package com.jalvatix.android.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatix.android.R;
import com.jalvatix.android.model.CategoryView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per category: its image, its name, and the "new" marker when its flag is "new".
 */
public class ListviewcategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount is 0 until setListItems runs. setListItems keeps the caller's list
	 * itself, and passing null would make getCount throw.
	 */
	private List<CategoryView> listItems = new ArrayList<CategoryView>();

	public ListviewcategoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setListItems(List<CategoryView> listItems) {
		this.listItems = listItems;
		// Without this the list view keeps its old count and rows until something else makes it
		// redraw.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public CategoryView getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the list view has no recycled row to reuse. Passing false leaves
		// attaching the row to the list view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_category_item, parent, false);
		}
		CategoryView item = getItem(position);
		((ImageView) convertView.findViewById(R.id.categoryImage)).setImageBitmap(item.getCategoryImage());
		((TextView) convertView.findViewById(R.id.categoryName)).setText(item.getCategoryName());
		// Calling equals on the literal gives false for a null flag rather than throwing. GONE
		// frees the marker's space instead of leaving a blank gap.
		convertView.findViewById(R.id.newMarker).setVisibility(
				"new".equals(item.getNewMsg()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

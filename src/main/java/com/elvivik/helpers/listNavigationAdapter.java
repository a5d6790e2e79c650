/*
 * Adapter over the list of SpinnerNavItem passed in, held by reference so that later changes show
 * after notifyDataSetChanged. The count and the rows come straight from that list, and each row
 * view is inflated once from list_navigation_item, then reused, with its icon and title bound from
 * the item at that position.
 */
package com.elvivik.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsarel.R;

import java.util.ArrayList;

/**
 * Shows SpinnerNavItems as list_navigation_item rows (icon and title).
 */
public class listNavigationAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SpinnerNavItem> items;

	public listNavigationAdapter(Context context, ArrayList<SpinnerNavItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With parent and false, the row gets the parent's layout params without being
			// attached; the list adds it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_navigation_item, parent, false);
		}
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		imgIcon.setImageResource(items.get(position).getIcon());
		title.setText(items.get(position).getTitle());
		return convertView;
	}
}

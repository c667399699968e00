/*
 * Shows each RowItemMenu of a list as one inflated row with its title, plus its image when the row
 * holds an image view. getView reuses a recycled row when it is given one and finds its views
 * through a ViewHolder kept in the row's tag, so the title lookup runs only when a row is
 * inflated.
 */
package com.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.model.RowItemMenu;
import com.dalvoria.phr.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<RowItemMenu> {
	Context context;
	int layoutResourceId;

	/**
	 * Holds the same list that is handed to the superclass, so getView indexes the items the
	 * adapter reports.
	 */
	List<RowItemMenu> data = new ArrayList<RowItemMenu>();

	public MenuAdapter(Context context, int layoutResourceId,
			List<RowItemMenu> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			// Casts the context to Activity, so the adapter must be built with an Activity context
			// or this throws on the first new row.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.textName = (TextView) row.findViewById(R.id.title);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		RowItemMenu rowItem = data.get(position);

		holder.textName.setText(rowItem.getTitle());
		// the image view is never looked up, so it may be missing
		if (holder.imageView != null) {
			holder.imageView.setImageResource(rowItem.getImageId());
		}

		return row;
	}

	static class ViewHolder {
		TextView textName;
		ImageView imageView;
	}
}

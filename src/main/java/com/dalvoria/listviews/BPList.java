/*
 * Turns a list of BPDetails readings into rows of the listview_black layout, one row per entry.
 * The top line of each row shows the systolic value and the line beneath shows the diastolic
 * value. The constructor passes the same list to ArrayAdapter, so the item count and each position
 * come from that one list.
 */
package com.dalvoria.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.model.BPDetails;
import com.dalvoria.phr.R;

import java.util.List;

public class BPList extends ArrayAdapter<BPDetails> {
	private final Context context;
	private final List<BPDetails> values;

	public BPList(Context context, List<BPDetails> values) {
		super(context, R.layout.listview_black, values);
		this.context = context;
		this.values = values;
	}

	/**
	 * Inflates a fresh row on every call and ignores convertView, so no row view is recycled while
	 * the list scrolls.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_black, parent, false);
		TextView subcategory = (TextView) rowView.findViewById(R.id.textView1);
		TextView sub = (TextView) rowView.findViewById(R.id.textView2);
		
		subcategory.setText(values.get(position).getSystolic());
		String diastolic=values.get(position).getDiastolic();

		sub.setText(diastolic);

		return rowView;
	}
}

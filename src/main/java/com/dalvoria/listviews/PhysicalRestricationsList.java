/*
 * Displays PhysicalRestricitonDetails entries as listview_black rows. The restriction goes on the
 * top line and its reason on the line beneath, both set as they are without parsing. The
 * constructor's list is given to ArrayAdapter, which takes the row count and each position from
 * it.
 */
package com.dalvoria.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvoria.db.PhysicalRestricitonDetails;
import com.dalvoria.phr.R;

import java.util.List;

public class PhysicalRestricationsList extends ArrayAdapter<PhysicalRestricitonDetails> {
	private final Context context;
	private final List<PhysicalRestricitonDetails> values;

	public PhysicalRestricationsList(Context context, List<PhysicalRestricitonDetails> values) {
		super(context, R.layout.listview_black, values);
		this.context = context;
		this.values = values;
	}

	/**
	 * Inflates a new row every time; convertView is ignored, so rows are not recycled while
	 * scrolling.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_black, parent, false);
		TextView subcategory = (TextView) rowView.findViewById(R.id.textView1);
		TextView sub = (TextView) rowView.findViewById(R.id.textView2);
		
		subcategory.setText(values.get(position).getRestricion());
		String reason=values.get(position).getReason();
		sub.setText(reason);
		
		return rowView;
	}
}

/*
 * Lists EmergencyDetails entries in listview_black rows, with the contact's name on the top line
 * and the mobile phone value on the second. The constructor passes its list on to ArrayAdapter,
 * which takes the count and positions from it.
 */
package com.dalvoria.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.model.EmergencyDetails;
import com.dalvoria.phr.R;

import java.util.List;

public class EmergencyList extends ArrayAdapter<EmergencyDetails> {
	private final Context context;
	private final List<EmergencyDetails> values;

	public EmergencyList(Context context, List<EmergencyDetails> values) {
		super(context, R.layout.listview_black, values);
		this.context = context;
		this.values = values;
	}

	/**
	 * Inflates a new row each time; convertView goes unused, so scrolling never recycles a row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_black, parent, false);
		TextView subcategory = (TextView) rowView.findViewById(R.id.textView1);
		TextView sub = (TextView) rowView.findViewById(R.id.textView2);
		
		subcategory.setText(values.get(position).getName());
		String mobilephone=values.get(position).getMobilephone();

		sub.setText(mobilephone);

		return rowView;
	}
}

/*
 * Renders DietLogList entries as listview_black rows. The food taken goes on the first line, and
 * the entry's date goes on the second line as day - month - year. The list given to the
 * constructor is shared with ArrayAdapter.
 */
package com.dalvoria.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.model.DietLogList;
import com.dalvoria.phr.R;

import java.util.List;

public class DietListUI extends ArrayAdapter<DietLogList> {
	private final Context context;
	private final List<DietLogList> values;

	public DietListUI(Context context, List<DietLogList> values) {
		super(context, R.layout.listview_black, values);
		this.context = context;
		this.values = values;
	}

	/**
	 * Every call inflates a new row rather than filling convertView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_black, parent, false);
		TextView subcategory = (TextView) rowView.findViewById(R.id.textView1);
		TextView sub = (TextView) rowView.findViewById(R.id.textView2);
		
		subcategory.setText(values.get(position).getFoodTaken());
		String date_saved=values.get(position).getDate();

		// parseInt drops a leading zero, so "07" at index 8-9 becomes 7; the month is the three
		// characters at 4-6 and the year is the last four characters, giving for example "7 - Jun
		// - 2023". Nothing catches a bad index or number here, so a malformed date fails the whole
		// row.
		int day=Integer.parseInt(date_saved.substring(8, 10));
		String numbers = date_saved.substring(Math.max(0, date_saved.length() - 4));
		int year=Integer.parseInt(numbers);
		String month= date_saved.substring(4, 7);
		sub.setText(day + " - " + month + " - " + year);

		return rowView;
	}
}

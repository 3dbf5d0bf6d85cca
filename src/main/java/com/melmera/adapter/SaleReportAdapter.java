/*
 * Displays sale report rows, each with a make date, quantity and total from a SaleReports entry.
 * getView recycles row views through a ViewHold stored as the tag, shades each row by position
 * parity and fills the three text fields. Unlike the other adapters here, it has no click
 * listener.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmera.form.SaleReports;
import com.melmera.souz.R;

import java.util.List;

public class SaleReportAdapter extends BaseAdapter {

	private Context context;
	
	private List<SaleReports> salereports;

	int[] colors = { 0x3099CCCC, 0x30FFFFFF }; // 颜色数组
	
	public SaleReportAdapter(Context context, List<SaleReports> salereports) {
		super();
		this.context = context;
		this.salereports = salereports;
	}

	@Override
	public int getCount() {

		// A null list gives zero rows.
		return salereports == null ? 0 : salereports
				.size();
	}

	@Override
	public Object getItem(int position) {
		return salereports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final SaleReports salereports01 = (SaleReports) getItem(position);

		// Used only when a new row is inflated; otherwise the tagged holder replaces it.
		ViewHold viewHold = new ViewHold();

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.salereportview_item, null);
			viewHold.makedate = (TextView) convertView.findViewById(R.id.makedate);
			viewHold.quantity = (TextView) convertView.findViewById(R.id.quantity);
			viewHold.totalsum = (TextView) convertView.findViewById(R.id.totalsum);
			
			convertView.setTag(viewHold);

		} else {

			viewHold = (ViewHold) convertView.getTag();

		}
		// Position 2 gives 2 % 2 = 0, so colors[0]. It is set on each bind because recycled rows
		// may hold the other shade.
		convertView.setBackgroundColor(colors[position % 2]);// 每隔item之间颜色不同
		viewHold.makedate.setText(salereports01.makedate);
		viewHold.quantity.setText(salereports01.quantity);
		viewHold.totalsum.setText(salereports01.totalsum);

		return convertView;
	}

	public class ViewHold {
		
		private TextView makedate;
		private TextView quantity;
		private TextView totalsum;

	}

}

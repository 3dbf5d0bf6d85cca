/*
 * Shows a read-only list of SellWellReports rows with product name, quantity and total sum. Rows
 * are recycled through the ViewHold kept in each view's tag. Only a newly created row inflates
 * sellwellreportview_item and looks up its three text views. No click listener is attached to any
 * part of the row.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmera.form.SellWellReports;
import com.melmera.souz.R;

import java.util.List;

public class SellWellReportAdapter extends BaseAdapter
{
	private Context context;
	private List<SellWellReports> sellwellreports;
	int[] colors = new int[]
	{ 0x3099CCCC, 0x30FFFFFF };

	public SellWellReportAdapter(Context context, List<SellWellReports> sellwellreports)
	{
		this.context = context;
		this.sellwellreports = sellwellreports;
	}

	@Override
	public int getCount()
	{
		// A null list yields zero rows rather than an exception.
		return (sellwellreports == null) ? 0 : sellwellreports.size();
	}

	@Override
	public Object getItem(int position)
	{
		return sellwellreports.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// This local variable shadows the list field, so from here on the name refers to the
		// single record for this row.
		SellWellReports sellwellreports = (SellWellReports) getItem(position);

		ViewHold viewHold = new ViewHold();
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.sellwellreportview_item, null);
			viewHold.productname = (TextView) convertView.findViewById(R.id.productname);
			viewHold.quantity = (TextView) convertView.findViewById(R.id.quantity);
			viewHold.totalsum = (TextView) convertView.findViewById(R.id.totalsum);
			convertView.setTag(viewHold);
		}
		else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		// Even positions get the first color and odd positions the second; it is set on every call
		// so a recycled row takes its new position's color.
		convertView.setBackgroundColor(colors[position % 2]);

		viewHold.productname.setText(sellwellreports.productname);
		viewHold.quantity.setText(sellwellreports.quantity);
		viewHold.totalsum.setText(sellwellreports.totalsum);

		return convertView;
	}

	public class ViewHold
	{
		private TextView productname;
		private TextView quantity;
		private TextView totalsum;
	}

}

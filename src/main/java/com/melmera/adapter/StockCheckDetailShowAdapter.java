/*
 * Shows stock-check detail lines read-only, with the counted quantity colored by how it compares
 * with reckonquantity. getView reuses the ViewHold stored in a recycled row's tag, or inflates
 * stockcheckdetailshow_item and caches five text views, then writes the record's fields. The
 * comparison parses reckonquantity and checkquantity as doubles. Both must be numeric strings, or
 * Double.valueOf throws NumberFormatException while the row is being drawn.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmera.form.StockCheckDetailForm;
import com.melmera.souz.R;

import java.util.List;

public class StockCheckDetailShowAdapter extends BaseAdapter
{
	private Context context;
	private List<StockCheckDetailForm> stockcheckdetailform;

	public StockCheckDetailShowAdapter(Context context,
			List<StockCheckDetailForm> stockcheckdetailform)
	{
		this.context = context;
		this.stockcheckdetailform = stockcheckdetailform;
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows.
		return (stockcheckdetailform == null) ? 0 : stockcheckdetailform.size();
	}

	@Override
	public Object getItem(int position)
	{
		return stockcheckdetailform.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		StockCheckDetailForm stockcheckdetailform1 = (StockCheckDetailForm) getItem(position);

		// A ViewHold is created only when a row is inflated; a recycled row brings back the one in
		// its tag.
		ViewHold viewHold;
		if (convertView == null)
		{
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.stockcheckdetailshow_item,
					null);
			viewHold.productid = (TextView) convertView.findViewById(R.id.productid);
			viewHold.unitname = (TextView) convertView.findViewById(R.id.unitname);
			viewHold.productname = (TextView) convertView.findViewById(R.id.productname);
			viewHold.reckonquantity = (TextView) convertView.findViewById(R.id.reckonquantity);
			viewHold.checkquantity = (TextView) convertView.findViewById(R.id.checkquantity);
			convertView.setTag(viewHold);
		}
		else
		{
			viewHold = (ViewHold) convertView.getTag();
		}

		viewHold.productid.setText(stockcheckdetailform1.productid);
		viewHold.unitname.setText(stockcheckdetailform1.unitname);
		viewHold.productname.setText(stockcheckdetailform1.productname);
		viewHold.reckonquantity.setText(stockcheckdetailform1.reckonquantity);
		viewHold.checkquantity.setText(stockcheckdetailform1.checkquantity);

		// checkquantity小于reckonquantity，则显示红色
		// checkquantity大于reckonquantity，则显示绿色
		// checkquantity等于reckonquantity，则显示黑色
		if (Double.valueOf(stockcheckdetailform1.reckonquantity) > Double
				.valueOf(stockcheckdetailform1.checkquantity))
		{
			// For example, reckonquantity "10" and checkquantity "8.5" parse to 10.0 > 8.5, so the
			// count turns red.
			viewHold.checkquantity.setTextColor(0xFFFF0000);
		}
		else if (Double.valueOf(stockcheckdetailform1.reckonquantity) < Double
				.valueOf(stockcheckdetailform1.checkquantity))
		{
			// For example, reckonquantity "10" and checkquantity "12" give 10.0 < 12.0, so the
			// count turns green.
			viewHold.checkquantity.setTextColor(0xFF06D423);
		}
		else
		{
			// Values that are equal once parsed, such as "5" and "5.0", give black even though the
			// strings differ; every branch sets a color, so a recycled row drops the previous
			// record's color.
			viewHold.checkquantity.setTextColor(0xFF000000);
		}

		return convertView;
	}

	public class ViewHold
	{
		private TextView productid;
		private TextView unitname;
		private TextView productname;
		private TextView reckonquantity;
		private TextView checkquantity;
	}
}

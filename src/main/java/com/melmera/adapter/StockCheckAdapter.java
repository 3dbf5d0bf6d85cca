/*
 * Binds StockCheckForm records to rows showing id, warehouse, audit name, maker and make date.
 * getView reuses the ViewHold in a recycled row's tag, or inflates stockcheckview_item and caches
 * its views. It fills the texts, then marks the audit label red or green from the isaudit code.
 * Each row's piitem gets its position as tag, together with the listener set through
 * setmOnClickListener, so that listener can map a click back to a record with getItem.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.StockCheckForm;
import com.melmera.souz.R;

import java.util.List;

public class StockCheckAdapter extends BaseAdapter
{
	private Context context;
	private List<StockCheckForm> stockcheckform;
	private View.OnClickListener mOnClickListener;
	int[] colors = new int[]
	{ 0x3099CCCC, 0x30FFFFFF };

	public StockCheckAdapter(Context context, List<StockCheckForm> stockcheckform)
	{
		this.context = context;
		this.stockcheckform = stockcheckform;
	}

	@Override
	public int getCount()
	{
		// A null list is shown as empty.
		return (stockcheckform == null) ? 0 : stockcheckform.size();
	}

	@Override
	public Object getItem(int position)
	{
		return stockcheckform.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The trailing 1 keeps this single record apart from the list field.
		StockCheckForm stockcheckform1 = (StockCheckForm) getItem(position);

		ViewHold viewHold = new ViewHold();
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.stockcheckview_item, null);
			viewHold.id = (TextView) convertView.findViewById(R.id.id);
			viewHold.warehousename = (TextView) convertView.findViewById(R.id.warehousename);
			viewHold.isauditname = (TextView) convertView.findViewById(R.id.isauditname);
			viewHold.makename = (TextView) convertView.findViewById(R.id.makename);
			viewHold.makedate = (TextView) convertView.findViewById(R.id.makedate);
			viewHold.piitem = (LinearLayout) convertView.findViewById(R.id.piitem);
			convertView.setTag(viewHold);
		}
		else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		// Parity picks the color: position 3 gives 3 % 2 = 1 and the second color.
		convertView.setBackgroundColor(colors[position % 2]);

		viewHold.id.setText(stockcheckform1.id);
		viewHold.warehousename.setText(stockcheckform1.warehousename);
		viewHold.isauditname.setText(stockcheckform1.isauditname);
		viewHold.makename.setText(stockcheckform1.makename);
		viewHold.makedate.setText(stockcheckform1.makedate);

		// The exact string "0" gives the red mark and anything else gives green; isaudit must not
		// be null, because equals is called on it.
		if (stockcheckform1.isaudit.equals("0"))
		{
			viewHold.isauditname.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.red_mark));
		}
		else
		{
			viewHold.isauditname.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.green_mark));
		}

		// The stored position is the index the listener can pass to getItem to find the clicked
		// record.
		viewHold.piitem.setTag(position);
		viewHold.piitem.setOnClickListener(mOnClickListener);

		return convertView;
	}

	public class ViewHold
	{
		private TextView id;
		private TextView warehousename;
		private TextView isauditname;
		private TextView makename;
		private TextView makedate;
		private LinearLayout piitem;
	}

	public void setmOnClickListener(View.OnClickListener mOnClickListener)
	{
		this.mOnClickListener = mOnClickListener;
	}
}

/*
 * Binds ShipmentBillForm records to rows showing bill id, customer name, sort name, warehouse,
 * audit state and receive address. getView takes views from a recycled row's ViewHold, or inflates
 * shipmentbillview_item and caches them. It then fills every field on each call, since a recycled
 * row still holds the previous record's text and background. The audit label's background is
 * chosen from the isaudit code. The row's sbitem carries its position as tag for the listener set
 * through setmOnClickListener.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.ShipmentBillForm;
import com.melmera.souz.R;

import java.util.List;

public class ShipmentBillAdapter extends BaseAdapter
{
	private Context context;
	private List<ShipmentBillForm> shipmentbillform;
	private View.OnClickListener mOnClickListener;
	int[] colors = new int[]
	{ 0x3099CCCC, 0x30FFFFFF };

	public ShipmentBillAdapter(Context context, List<ShipmentBillForm> shipmentbillform)
	{
		this.context = context;
		this.shipmentbillform = shipmentbillform;
	}

	@Override
	public int getCount()
	{
		return (shipmentbillform == null) ? 0 : shipmentbillform.size();
	}

	@Override
	public Object getItem(int position)
	{
		return shipmentbillform.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// This local variable shadows the list field of the same name; below it means the record
		// at this position.
		ShipmentBillForm shipmentbillform = (ShipmentBillForm) getItem(position);

		ViewHold viewHold = new ViewHold();
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.shipmentbillview_item, null);
			viewHold.id = (TextView) convertView.findViewById(R.id.id);
			viewHold.cname = (TextView) convertView.findViewById(R.id.cname);
			viewHold.bsortname = (TextView) convertView.findViewById(R.id.bsortname);
			viewHold.warehousename = (TextView) convertView.findViewById(R.id.warehousename);
			viewHold.isauditname = (TextView) convertView.findViewById(R.id.isauditname);
			viewHold.receiveaddr = (TextView) convertView.findViewById(R.id.receiveaddr);
			viewHold.sbitem = (LinearLayout) convertView.findViewById(R.id.sbitem);
			convertView.setTag(viewHold);
		}
		else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		convertView.setBackgroundColor(colors[position % 2]);

		viewHold.id.setText(shipmentbillform.id);
		viewHold.cname.setText(shipmentbillform.cname);
		viewHold.bsortname.setText(shipmentbillform.bsortname);
		viewHold.warehousename.setText(shipmentbillform.warehousename);

		// Only the exact string "0" selects the red mark and any other value selects green;
		// isaudit must not be null, because equals is called on it.
		if (shipmentbillform.isaudit.equals("0"))
		{
			// Both branches set a drawable, so a reused row never keeps the mark of the record it
			// showed before.
			viewHold.isauditname.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.red_mark));
		}
		else
		{
			viewHold.isauditname.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.green_mark));
		}

		viewHold.isauditname.setText(shipmentbillform.isauditname);
		viewHold.receiveaddr.setText(shipmentbillform.receiveaddr);
		// The position tag lets the click listener map the tapped sbitem back to its bill through
		// getItem.
		viewHold.sbitem.setTag(position);
		viewHold.sbitem.setOnClickListener(mOnClickListener);

		return convertView;
	}

	public class ViewHold
	{
		private TextView id;
		private TextView cname;
		private TextView bsortname;
		private TextView warehousename;
		private TextView isauditname;
		private TextView receiveaddr;
		private LinearLayout sbitem;
	}

	public void setmOnClickListener(View.OnClickListener mOnClickListener)
	{
		this.mOnClickListener = mOnClickListener;
	}
}

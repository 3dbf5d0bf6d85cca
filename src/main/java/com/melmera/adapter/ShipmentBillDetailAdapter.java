/*
 * Lists the lines of a shipment bill as read-only rows of product id, product name, unit and
 * quantity. getView reads the record at the position, then reuses the ViewHold stored in a
 * recycled row's tag or inflates shipmentbilldetailview_item and caches its four text views. It
 * then writes all four fields and an alternating background. Every field is rewritten on each call
 * because a recycled row still shows the record it held before.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmera.form.ShipmentBillDetails;
import com.melmera.souz.R;

import java.util.List;

public class ShipmentBillDetailAdapter extends BaseAdapter
{
	private Context context;
	private List<ShipmentBillDetails> shipmentbilldetails;
	private View.OnClickListener mOnClickListener;
	int[] colors = new int[]
	{ 0x3099CCCC, 0x30FFFFFF };

	public ShipmentBillDetailAdapter(Context context, List<ShipmentBillDetails> shipmentbilldetails)
	{
		this.context = context;
		this.shipmentbilldetails = shipmentbilldetails;
	}

	@Override
	public int getCount()
	{
		// A null list reports zero rows.
		return (shipmentbilldetails == null) ? 0 : shipmentbilldetails.size();
	}

	@Override
	public Object getItem(int position)
	{
		return shipmentbilldetails.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// This local variable shadows the list field; from here it holds only the record at this
		// position.
		ShipmentBillDetails shipmentbilldetails = (ShipmentBillDetails) getItem(position);

		ViewHold viewHold = new ViewHold();
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.shipmentbilldetailview_item,
					null);
			viewHold.productid = (TextView) convertView.findViewById(R.id.productid);
			viewHold.productname = (TextView) convertView.findViewById(R.id.productname);
			viewHold.unitname = (TextView) convertView.findViewById(R.id.unitname);
			viewHold.quantity = (TextView) convertView.findViewById(R.id.quantity);
			convertView.setTag(viewHold);
		}
		else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		// The background alternates by parity: position 0 uses index 0, position 1 uses index 1,
		// and position 2 goes back to index 0.
		convertView.setBackgroundColor(colors[position % 2]);

		viewHold.productid.setText(shipmentbilldetails.productid);
		viewHold.productname.setText(shipmentbilldetails.productname);
		viewHold.unitname.setText(shipmentbilldetails.unitname);
		viewHold.quantity.setText(shipmentbilldetails.quantity);

		return convertView;
	}

	public class ViewHold
	{
		private TextView productid;
		private TextView productname;
		private TextView unitname;
		private TextView quantity;
	}

}

/*
 * Feeds a list view one row per SaleOrderDetails line: product id, name, unit, unit price,
 * quantity and subtotal, plus a delete icon. Rows are inflated once and then recycled, with their
 * child views cached in a ViewHold held as the row's tag. Each bind shades the row by position
 * parity and copies the line's fields in. The delete icon's tag holds the row position, and its
 * clicks go to the listener given to setmOnClickListener.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmera.form.SaleOrderDetails;
import com.melmera.souz.R;

import java.util.List;

public class SaleOrderDetailAdapter extends BaseAdapter {

	private Context context;
	
	private List<SaleOrderDetails> saleorderdetails;

	int[] colors = { 0x3099CCCC, 0x30FFFFFF }; // 颜色数组

    private View.OnClickListener mOnClickListener;
	
	public SaleOrderDetailAdapter(Context context, List<SaleOrderDetails> saleorderdetails) {
		super();
		this.context = context;
		// Keeps the caller's list, so edits to it appear once the adapter is notified of the
		// change.
		this.saleorderdetails = saleorderdetails;
	}

	@Override
	public int getCount() {

		return saleorderdetails == null ? 0 : saleorderdetails
				.size();
	}

	@Override
	public Object getItem(int position) {
		// Position must be within 0..getCount()-1.
		return saleorderdetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final SaleOrderDetails saleorderdetails01 = (SaleOrderDetails) getItem(position);

		ViewHold viewHold = new ViewHold();

		if (convertView == null) {

			// Inflated without a parent; this lookup and the ones after it run only for new rows.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.saleorderdetailview_item, null);
			viewHold.productid = (TextView) convertView.findViewById(R.id.productid);
			viewHold.productname = (TextView) convertView.findViewById(R.id.productname);
			viewHold.unitname = (TextView) convertView.findViewById(R.id.unitname);
			viewHold.unitprice = (TextView) convertView.findViewById(R.id.unitprice);
			viewHold.quantity = (TextView) convertView.findViewById(R.id.quantity);
			viewHold.subsum = (TextView) convertView.findViewById(R.id.subsum);
			viewHold.delitem = (ImageView) convertView
					.findViewById(R.id.delitem);
			convertView.setTag(viewHold);

		} else {

			viewHold = (ViewHold) convertView.getTag();

		}
		convertView.setBackgroundColor(colors[position % 2]);// 每隔item之间颜色不同
		viewHold.productid.setText(saleorderdetails01.productid);
		viewHold.productname.setText(saleorderdetails01.productname);
		viewHold.unitname.setText(saleorderdetails01.unitname);
		viewHold.unitprice.setText(saleorderdetails01.unitprice);
		viewHold.quantity.setText(saleorderdetails01.quantity);
		viewHold.subsum.setText(saleorderdetails01.subsum);
		// Reset on every bind so a recycled icon reports the row it now shows, not the one it was
		// built for.
		viewHold.delitem.setTag(position);
		viewHold.delitem.setOnClickListener(mOnClickListener);

		return convertView;
	}

	public class ViewHold {
		
		private TextView productid;
		private TextView productname;
		private TextView unitname;
		private TextView unitprice;
		private TextView quantity;
		private TextView subsum;
		private ImageView delitem;

	}
	
    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

}

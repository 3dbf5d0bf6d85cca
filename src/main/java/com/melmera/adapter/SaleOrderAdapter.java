/*
 * Shows sale orders in a list, one row per SaleOrderForm with order id, customer name, total,
 * payment mode, audit status and maker. getView inflates or recycles a row and caches its child
 * views in a ViewHold stored as the tag. It shades the row by position parity, binds the order and
 * draws the audit label on a red or green mark chosen from isaudit. The soitem layout is tagged
 * with the row position and wired to the listener from setmOnClickListener, so one listener serves
 * all rows.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.SaleOrderForm;
import com.melmera.souz.R;

import java.util.List;

public class SaleOrderAdapter extends BaseAdapter {

	private Context context;
	
	private List<SaleOrderForm> saleorderform;

	int[] colors = { 0x3099CCCC, 0x30FFFFFF }; // 颜色数组

    private View.OnClickListener mOnClickListener;
	
	public SaleOrderAdapter(Context context, List<SaleOrderForm> saleorderform) {
		super();
		this.context = context;
		this.saleorderform = saleorderform;
	}

	@Override
	public int getCount() {

		// A null list yields zero rows rather than an exception.
		return saleorderform == null ? 0 : saleorderform
				.size();
	}

	@Override
	public Object getItem(int position) {
		return saleorderform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final SaleOrderForm saleorderform01 = (SaleOrderForm) getItem(position);

		// A recycled convertView brings its own holder in its tag, which replaces this one.
		ViewHold viewHold = new ViewHold();

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.saleorderview_item, null);
			viewHold.id = (TextView) convertView.findViewById(R.id.id);
			viewHold.cname = (TextView) convertView.findViewById(R.id.cname);
			viewHold.totalsum = (TextView) convertView.findViewById(R.id.totalsum);
			viewHold.paymentmodename = (TextView) convertView.findViewById(R.id.paymentmodename);
			viewHold.isauditname = (TextView) convertView.findViewById(R.id.isauditname);
			viewHold.makename = (TextView) convertView.findViewById(R.id.makename);
			viewHold.soitem = (LinearLayout) convertView
					.findViewById(R.id.soitem);
			convertView.setTag(viewHold);

		} else {

			viewHold = (ViewHold) convertView.getTag();

		}
		convertView.setBackgroundColor(colors[position % 2]);// 每隔item之间颜色不同
		viewHold.id.setText(saleorderform01.id);
		viewHold.cname.setText(saleorderform01.cname);
		viewHold.totalsum.setText(saleorderform01.totalsum);
		viewHold.paymentmodename.setText(saleorderform01.paymentmodename);
		viewHold.isauditname.setText(saleorderform01.isauditname);
		// Only the string "0" picks the red mark and every other value picks green. isaudit must
		// be non-null, and both branches set a drawable so a recycled label never keeps a stale
		// mark.
		if(saleorderform01.isaudit.equals("0")){//0为未审核
			viewHold.isauditname.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_mark));
		}else{
			viewHold.isauditname.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_mark));
		}
		viewHold.makename.setText(saleorderform01.makename);
		viewHold.soitem.setTag(position);
		viewHold.soitem.setOnClickListener(mOnClickListener);

		return convertView;
	}

	public class ViewHold {
		
		private TextView id;
		private TextView cname;
		private TextView totalsum;
		private TextView paymentmodename;
		private TextView isauditname;
		private TextView makename;
		
		private LinearLayout soitem;

	}
	
    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

}

/*
 * Feeds a list view one row per PurchaseWithdrawDetails entry: product id, name, unit, unit price,
 * quantity and subtotal, plus a delete icon. getView inflates a new row or reuses a recycled one,
 * and keeps its child views in a ViewHold stored as the row's tag. It then shades the row by
 * position parity and binds the entry. The icon carries its row position as a tag and shares the
 * single listener given to setmOnClickListener, so that listener can tell which row was pressed.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmera.form.PurchaseWithdrawDetails;
import com.melmera.souz.R;

import java.util.List;

public class PurchaseWithdrawDetailAdapter extends BaseAdapter {

	private Context context;
	
	private List<PurchaseWithdrawDetails> purchasewithdrawdetails;

	int[] colors = { 0x3099CCCC, 0x30FFFFFF }; // 颜色数组

    private View.OnClickListener mOnClickListener;
	
	public PurchaseWithdrawDetailAdapter(Context context, List<PurchaseWithdrawDetails> purchasewithdrawdetails) {
		super();
		this.context = context;
		this.purchasewithdrawdetails = purchasewithdrawdetails;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list view asks for no rows.
		return purchasewithdrawdetails == null ? 0 : purchasewithdrawdetails
				.size();
	}

	@Override
	public Object getItem(int position) {
		return purchasewithdrawdetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it shifts when earlier entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PurchaseWithdrawDetails purchasewithdrawdetail = (PurchaseWithdrawDetails) getItem(position);

		// This holder is kept only for a newly inflated row; a recycled row swaps it for the
		// holder saved in its tag.
		ViewHold viewHold = new ViewHold();

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.withdrawdetailview_item, null);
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
		// Position 3 gives 3 % 2 = 1, so colors[1]. The color is set on every bind because a
		// recycled row may carry the other shade.
		convertView.setBackgroundColor(colors[position % 2]);// 每隔item之间颜色不同
		viewHold.productid.setText(purchasewithdrawdetail.productid);
		viewHold.productname.setText(purchasewithdrawdetail.productname);
		viewHold.unitname.setText(purchasewithdrawdetail.unitname);
		viewHold.unitprice.setText(purchasewithdrawdetail.unitprice);
		viewHold.quantity.setText(purchasewithdrawdetail.quantity);
		viewHold.subsum.setText(purchasewithdrawdetail.subsum);
		viewHold.delitem.setTag(position);
		// The listener is read at bind time, so rows drawn before setmOnClickListener keep the
		// earlier one until they are bound again.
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

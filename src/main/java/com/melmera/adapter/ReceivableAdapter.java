/*
 * Shows receivable records in a list, one row per ReceivableForm with bill number, customer name,
 * amounts, payment mode, close status and maker. getView reuses recycled rows through a ViewHold
 * kept in the row's tag and alternates the row shade by position. It colours the status label red
 * or green from the record's isclose flag. The whole row layout carries its position as a tag and
 * uses the listener set by setmOnClickListener, so a click can be mapped back to its record.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.ReceivableForm;
import com.melmera.souz.R;

import java.util.List;

public class ReceivableAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Held by reference, so getCount and getItem read the caller's current list on every call.
	 */
	private List<ReceivableForm> receivableform;

	int[] colors = { 0x3099CCCC, 0x30FFFFFF }; // 颜色数组

    private View.OnClickListener mOnClickListener;
	
	public ReceivableAdapter(Context context, List<ReceivableForm> receivableform) {
		super();
		this.context = context;
		this.receivableform = receivableform;
	}

	@Override
	public int getCount() {

		return receivableform == null ? 0 : receivableform
				.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry itself; getView casts it back to ReceivableForm, and position must lie
		// in 0..getCount()-1.
		return receivableform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ReceivableForm receivableform01 = (ReceivableForm) getItem(position);

		// Replaced by the tagged holder when convertView is a recycled row.
		ViewHold viewHold = new ViewHold();

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.receivableview_item, null);
			viewHold.billno = (TextView) convertView.findViewById(R.id.billno);
			viewHold.cname = (TextView) convertView.findViewById(R.id.cname);
			viewHold.receivablesum = (TextView) convertView.findViewById(R.id.receivablesum);
			viewHold.paymentmodename = (TextView) convertView.findViewById(R.id.paymentmodename);
			viewHold.alreadysum = (TextView) convertView.findViewById(R.id.alreadysum);
			viewHold.isclosename = (TextView) convertView.findViewById(R.id.isclosename);
			viewHold.makename = (TextView) convertView.findViewById(R.id.makename);
			viewHold.piitem = (LinearLayout) convertView
					.findViewById(R.id.piitem);
			convertView.setTag(viewHold);

		} else {

			viewHold = (ViewHold) convertView.getTag();

		}
		convertView.setBackgroundColor(colors[position % 2]);// 每隔item之间颜色不同
		viewHold.billno.setText(receivableform01.billno);
		viewHold.cname.setText(receivableform01.cname);
		viewHold.receivablesum.setText(receivableform01.receivablesum);
		viewHold.paymentmodename.setText(receivableform01.paymentmodename);
		viewHold.alreadysum.setText(receivableform01.alreadysum);
		viewHold.isclosename.setText(receivableform01.isclosename);
		// isclose must not be null, since equals is called on it. Only the exact string "0" picks
		// the red mark and any other value picks green. Both branches set a drawable, so a
		// recycled label never keeps a stale mark.
		if(receivableform01.isclose.equals("0")){//0为未结
			viewHold.isclosename.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_mark));
		}else{
			viewHold.isclosename.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_mark));
		}
		viewHold.makename.setText(receivableform01.makename);
		// Rewritten on each bind so a recycled row reports its current position to the shared
		// listener.
		viewHold.piitem.setTag(position);
		viewHold.piitem.setOnClickListener(mOnClickListener);

		return convertView;
	}

	public class ViewHold {
		
		private TextView billno;
		private TextView cname;
		private TextView receivablesum;
		private TextView paymentmodename;
		private TextView alreadysum;
		private TextView isclosename;
		private TextView makename;
		
		private LinearLayout piitem;

	}
	
    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

}

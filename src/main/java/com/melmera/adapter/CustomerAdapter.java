/*
 * Shows a list of Customers records as rows with id, name, contact, mobile and address, reusing
 * recycled views and the ViewHold cached in their tags. Each getView call rebinds all text, resets
 * the alternating shade and reattaches the shared click listener set through setmOnClickListener.
 * The customeritem layout of each row is tagged with its position, which the listener can pass to
 * getItem to reach the tapped record.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.Customers;
import com.melmera.souz.R;

import java.util.List;

public class CustomerAdapter  extends BaseAdapter {
	
	private Context context;
	private List<Customers> customers;
	private View.OnClickListener mOnClickListener;
	int colors[] = new int[]{0x3099cccc, 0x30ffffff};

	public CustomerAdapter(Context context, List<Customers> customers) {
		this.context = context;
		this.customers = customers;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of a failure on size().
		return customers == null ? 0: customers.size();
	}

	@Override
	public Object getItem(int position) {
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHold {
		private TextView cid;
		private TextView cname;
		private TextView linkman;
		private TextView mobile;
		private TextView detailaddr;
		private LinearLayout customeritem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Customers customers = (Customers) this.getItem(position);
		ViewHold viewHold = new ViewHold();
		
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.customerview_item, null);
			viewHold.cid=(TextView)convertView.findViewById(R.id.cid);
			viewHold.cname=(TextView)convertView.findViewById(R.id.cname);
			viewHold.linkman=(TextView)convertView.findViewById(R.id.linkman);
			viewHold.mobile=(TextView)convertView.findViewById(R.id.mobile);
			viewHold.detailaddr=(TextView)convertView.findViewById(R.id.detailaddr);
			viewHold.customeritem=(LinearLayout)convertView.findViewById(R.id.customeritem);
			// The holder lives on the view itself, so the else branch can fetch it when the list
			// hands the same view back for another position.
			convertView.setTag(viewHold);
		} else {
			viewHold=(ViewHold)convertView.getTag();
		}			
		convertView.setBackgroundColor(colors[position%2]);
		
		viewHold.cid.setText(customers.cid);
		viewHold.cname.setText(customers.cname);
		viewHold.linkman.setText(customers.linkman);
		viewHold.mobile.setText(customers.mobile);
		viewHold.detailaddr.setText(customers.detailaddr);
		
		// Position tag lets the shared listener map a tapped row back to its Customers entry
		// through getItem.
		viewHold.customeritem.setTag(position);
		viewHold.customeritem.setOnClickListener(mOnClickListener);

		return convertView;
	}
	
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

}

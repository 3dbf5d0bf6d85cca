/*
 * Turns a list of MoneyLogForm records into display-only rows with id, sort, object name, bill
 * number, sum, maker, date and memo. Rows are inflated from moneylogview_item only when no view is
 * offered for reuse, with child views cached in a ViewHold stored as the view's tag. Unlike the
 * other adapters here it holds no click listener and tags no row with its position, so taps are
 * not routed through it.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmera.form.MoneyLogForm;
import com.melmera.souz.R;

import java.util.List;

public class MoneyLogAdapter  extends BaseAdapter {
	
	private Context context;
	private List<MoneyLogForm> moneylogform;
	int colors[] = new int[]{0x3099cccc, 0x30ffffff};

	public MoneyLogAdapter(Context context, List<MoneyLogForm> moneylogform) {
		this.context = context;
		this.moneylogform = moneylogform;
	}

	@Override
	public int getCount() {
		// Null list means no rows.
		return moneylogform == null ? 0: moneylogform.size();
	}

	@Override
	public Object getItem(int position) {
		return moneylogform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHold {
		private TextView id;
		private TextView mlsort;
		private TextView objname;
		private TextView billno;
		private TextView moneysum;
		private TextView makename;
		private TextView makedate;
		private TextView memo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoneyLogForm moneylog = (MoneyLogForm) this.getItem(position);
		ViewHold viewHold = new ViewHold();
		
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.moneylogview_item, null);
			viewHold.id=(TextView)convertView.findViewById(R.id.id);
			viewHold.mlsort=(TextView)convertView.findViewById(R.id.mlsort);
			viewHold.objname=(TextView)convertView.findViewById(R.id.objname);
			viewHold.billno=(TextView)convertView.findViewById(R.id.billno);
			viewHold.moneysum=(TextView)convertView.findViewById(R.id.moneysum);
			viewHold.makename=(TextView)convertView.findViewById(R.id.makename);
			viewHold.makedate=(TextView)convertView.findViewById(R.id.makedate);
			viewHold.memo=(TextView)convertView.findViewById(R.id.memo);
			convertView.setTag(viewHold);
		} else {
			viewHold=(ViewHold)convertView.getTag();
		}			
		// Reset each call so a recycled view takes the shade of its new position: 0 and 2 get
		// colors[0], 1 and 3 get colors[1].
		convertView.setBackgroundColor(colors[position%2]);
		
		viewHold.id.setText(moneylog.id);
		viewHold.mlsort.setText(moneylog.mlsort);
		viewHold.objname.setText(moneylog.objname);
		viewHold.billno.setText(moneylog.billno);
		// Concatenating with an empty string turns the sum into its string form, so it is passed
		// to setText as text whatever its type.
		viewHold.moneysum.setText(moneylog.moneysum+"");
		viewHold.makename.setText(moneylog.makename);
		viewHold.makedate.setText(moneylog.makedate);
		viewHold.memo.setText(moneylog.memo);
		
		return convertView;
	}

}

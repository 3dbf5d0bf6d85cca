/*
 * Displays a list of DeptForm records as rows showing id and department name. Views handed back by
 * the list are reused along with the ViewHold cached in their tag, and each call rebinds the text,
 * the parity-based shade and the shared click listener set through setmOnClickListener. Each row's
 * bsitem layout is tagged with its position so the listener can identify the department tapped.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.DeptForm;
import com.melmera.souz.R;

import java.util.List;

public class DeptAdapter  extends BaseAdapter {
	
	private Context context;
	private List<DeptForm> deptform;
	private View.OnClickListener mOnClickListener;
	/**
	 * ARGB shades with alpha 0x30; position 5 gives 5 % 2 = 1 and takes the second.
	 */
	int colors[] = new int[]{0x3099cccc, 0x30ffffff};

	public DeptAdapter(Context context, List<DeptForm> deptform) {
		this.context = context;
		this.deptform = deptform;
	}

	@Override
	public int getCount() {
		return deptform == null ? 0: deptform.size();
	}

	@Override
	public Object getItem(int position) {
		return deptform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHold {
		private TextView id;
		private TextView deptname;
		private LinearLayout bsitem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The local deptform hides the list field of the same name for the rest of this method.
		DeptForm deptform = (DeptForm) this.getItem(position);
		ViewHold viewHold = new ViewHold();
		
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.deptview_item, null);
			viewHold.id=(TextView)convertView.findViewById(R.id.id);
			viewHold.deptname=(TextView)convertView.findViewById(R.id.deptname);
			viewHold.bsitem=(LinearLayout)convertView.findViewById(R.id.bsitem);
			convertView.setTag(viewHold);
		} else {
			viewHold=(ViewHold)convertView.getTag();
		}			
		convertView.setBackgroundColor(colors[position%2]);
		
		viewHold.id.setText(deptform.id);
		viewHold.deptname.setText(deptform.deptname);
		
		// Rebound on every call, since a recycled bsitem still carries the position of the row it
		// showed before.
		viewHold.bsitem.setTag(position);
		viewHold.bsitem.setOnClickListener(mOnClickListener);

		return convertView;
	}
	
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

}

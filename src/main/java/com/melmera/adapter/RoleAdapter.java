/*
 * Lists RoleForm entries, each row showing an id and role name from the roleformview_item layout.
 * getView reuses recycled rows via a ViewHold saved as the row's tag and alternates the background
 * by position parity. It tags the bsitem layout with its position, so the single listener from
 * setmOnClickListener can find the pressed role.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.RoleForm;
import com.melmera.souz.R;

import java.util.List;

public class RoleAdapter extends BaseAdapter {

	private Context context;
	
	private List<RoleForm> roleform;

	int[] colors = { 0x3099CCCC, 0x30FFFFFF }; // 颜色数组

    private View.OnClickListener mOnClickListener;
	
	public RoleAdapter(Context context, List<RoleForm> roleform02) {
		super();
		this.context = context;
		this.roleform = roleform02;
	}

	@Override
	public int getCount() {

		// A null list is treated as having no rows.
		return roleform == null ? 0 : roleform
				.size();
	}

	@Override
	public Object getItem(int position) {
		return roleform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Fetched through getItem, so position must be within 0..getCount()-1.
		final RoleForm roleform01 = (RoleForm) getItem(position);

		ViewHold viewHold = new ViewHold();

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.roleformview_item, null);
			viewHold.id = (TextView) convertView.findViewById(R.id.id);
			viewHold.rolename = (TextView) convertView.findViewById(R.id.rolename);
			viewHold.bsitem = (LinearLayout) convertView
					.findViewById(R.id.bsitem);
			convertView.setTag(viewHold);

		} else {

			viewHold = (ViewHold) convertView.getTag();

		}
		// Reset on every bind: position 4 gives 4 % 2 = 0 and colors[0], while position 5 gives
		// colors[1].
		convertView.setBackgroundColor(colors[position % 2]);// 每隔item之间颜色不同
		viewHold.id.setText(roleform01.id);
		viewHold.rolename.setText(roleform01.rolename);
		viewHold.bsitem.setTag(position);
		viewHold.bsitem.setOnClickListener(mOnClickListener);

		return convertView;
	}

	public class ViewHold {
		
		private TextView id;
		private TextView rolename;

		private LinearLayout bsitem;

	}
	
    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

}

/*
 * Lists Roles entries with the same roleformview_item row layout as RoleAdapter, showing id and
 * role name. Rows are recycled through a ViewHold kept in each row's tag. Each bind shades the row
 * by position parity, fills the two text fields and stores the position on the bsitem layout,
 * whose clicks go to the listener set via setmOnClickListener.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.Roles;
import com.melmera.souz.R;

import java.util.List;

public class RoleFormAdapter extends BaseAdapter {

	private Context context;
	
	private List<Roles> roles;

	int[] colors = { 0x3099CCCC, 0x30FFFFFF }; // 颜色数组

    private View.OnClickListener mOnClickListener;
	
	public RoleFormAdapter(Context context, List<Roles> roles) {
		super();
		this.context = context;
		this.roles = roles;
	}

	@Override
	public int getCount() {

		return roles == null ? 0 : roles
				.size();
	}

	@Override
	public Object getItem(int position) {
		return roles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Roles roles01 = (Roles) getItem(position);

		// Discarded when a recycled row supplies its own tagged holder.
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
		convertView.setBackgroundColor(colors[position % 2]);// 每隔item之间颜色不同
		viewHold.id.setText(roles01.id);
		viewHold.rolename.setText(roles01.rolename);
		viewHold.bsitem.setTag(position);
		// Rows bound before setmOnClickListener is called keep the earlier listener until they are
		// bound again.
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

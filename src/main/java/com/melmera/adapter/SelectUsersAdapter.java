/*
 * Binds a list of UsersForm records to list rows that show a user id and a real name. getView
 * reuses the ViewHold stored in a recycled row's tag, or inflates usersview_item and caches its
 * views. It then fills the text and an alternating background. The listener passed to
 * setmOnClickListener is attached to each row's usitem on every getView call, so a row bound
 * before the listener is set has none until it is drawn again.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.UsersForm;
import com.melmera.souz.R;

import java.util.List;

public class SelectUsersAdapter extends BaseAdapter
{
	private Context context;
	private List<UsersForm> usersform;
	private View.OnClickListener mOnClickListener;
	int[] colors = new int[]
	{ 0x3099CCCC, 0x30FFFFFF };

	public SelectUsersAdapter(Context context, List<UsersForm> usersform)
	{
		this.context = context;
		this.usersform = usersform;
	}

	@Override
	public int getCount()
	{
		// A null list is treated as an empty one.
		return (usersform == null) ? 0 : usersform.size();
	}

	@Override
	public Object getItem(int position)
	{
		return usersform.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		UsersForm usersform = (UsersForm) getItem(position);

		ViewHold viewHold = new ViewHold();
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.usersview_item, null);
			viewHold.userid = (TextView) convertView.findViewById(R.id.userid);
			viewHold.realname = (TextView) convertView.findViewById(R.id.realname);
			viewHold.usitem = (LinearLayout) convertView.findViewById(R.id.usitem);
			convertView.setTag(viewHold);
		}
		else
		{
			viewHold = (ViewHold) convertView.getTag();
		}

		// The two colors alternate by parity: position 2 gives index 0 and position 7 gives index
		// 1.
		convertView.setBackgroundColor(colors[position % 2]);

		viewHold.userid.setText(usersform.userid);
		viewHold.realname.setText(usersform.realname);
		// Stores the row position on usitem so the shared listener can read which user was tapped.
		viewHold.usitem.setTag(position);
		viewHold.usitem.setOnClickListener(mOnClickListener);

		return convertView;
	}

	public class ViewHold
	{
		private TextView userid;
		private TextView realname;
		private LinearLayout usitem;
	}

	public void setmOnClickListener(View.OnClickListener mOnClickListener)
	{
		this.mOnClickListener = mOnClickListener;
	}
}

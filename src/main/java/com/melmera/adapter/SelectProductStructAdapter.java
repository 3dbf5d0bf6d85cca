/*
 * Binds a list of ProductStructForm records to list rows, each showing a struct code and a sort
 * name over an alternating background. The list view asks getCount for the number of rows and then
 * calls getView for each visible position. getView takes the ViewHold stored in a recycled row's
 * tag, or inflates the row layout and caches its views in a new one. The listener passed to
 * setmOnClickListener is attached to each row's bsitem, with the row position as its tag, so it
 * must be set before rows are drawn to reach them.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.ProductStructForm;
import com.melmera.souz.R;

import java.util.List;

public class SelectProductStructAdapter extends BaseAdapter
{
	private Context context;
	private List<ProductStructForm> productstructform;
	private View.OnClickListener mOnClickListener;
	/**
	 * Row backgrounds are picked by position parity: position 4 gives 4 % 2 = 0 and the first
	 * color, position 5 gives the second.
	 */
	int[] colors = new int[]
	{ 0x3099CCCC, 0x30FFFFFF };

	public SelectProductStructAdapter(Context context, List<ProductStructForm> productstructform)
	{
		this.context = context;
		this.productstructform = productstructform;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty instead of throwing.
		return (productstructform == null) ? 0 : productstructform.size();
	}

	@Override
	public Object getItem(int position)
	{
		return productstructform.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ProductStructForm productstructform = (ProductStructForm) getItem(position);

		ViewHold viewHold = new ViewHold();
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.productstructview_item, null);
			viewHold.structcode = (TextView) convertView.findViewById(R.id.structcode);
			viewHold.sortname = (TextView) convertView.findViewById(R.id.sortname);
			viewHold.bsitem = (LinearLayout) convertView.findViewById(R.id.bsitem);
			convertView.setTag(viewHold);
		}
		else
		{
			viewHold = (ViewHold) convertView.getTag();
		}

		convertView.setBackgroundColor(colors[position % 2]);

		viewHold.structcode.setText(productstructform.structcode);
		viewHold.sortname.setText(productstructform.sortname);
		// The position tag lets the single shared listener tell which row's bsitem was clicked.
		viewHold.bsitem.setTag(position);
		viewHold.bsitem.setOnClickListener(mOnClickListener);

		return convertView;
	}

	public class ViewHold
	{
		private TextView structcode;
		private TextView sortname;
		private LinearLayout bsitem;
	}

	public void setmOnClickListener(View.OnClickListener mOnClickListener)
	{
		this.mOnClickListener = mOnClickListener;
	}
}

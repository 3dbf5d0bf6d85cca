/*
 * Lists BaseResourceForm entries, each row showing the id, tagname, tagsubkey and tagsubvalue
 * fields. getView inflates baseresourceview_item or reuses a recycled row whose child views are
 * cached in a ViewHold tag, then shades the row by position parity and binds the entry. The bsitem
 * layout is tagged with the row position and shares the one listener set by setmOnClickListener.
 * That listener can read the tag to look up the chosen entry via getItem.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.BaseResourceForm;
import com.melmera.souz.R;

import java.util.List;

public class SelectBaseResourceAdapter extends BaseAdapter {

	private Context context;
	
	private List<BaseResourceForm> baseresourceform;

	int[] colors = { 0x3099CCCC, 0x30FFFFFF }; // 颜色数组

    private View.OnClickListener mOnClickListener;
	
	public SelectBaseResourceAdapter(Context context, List<BaseResourceForm> baseresourceform) {
		super();
		this.context = context;
		this.baseresourceform = baseresourceform;
	}

	@Override
	public int getCount() {

		// A null list counts as empty.
		return baseresourceform == null ? 0 : baseresourceform
				.size();
	}

	@Override
	public Object getItem(int position) {
		return baseresourceform.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not a value taken from the entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final BaseResourceForm baseresourceform01 = (BaseResourceForm) getItem(position);

		// Replaced by the holder from the tag whenever convertView is recycled.
		ViewHold viewHold = new ViewHold();

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.baseresourceview_item, null);
			viewHold.id = (TextView) convertView.findViewById(R.id.id);
			viewHold.tagname = (TextView) convertView.findViewById(R.id.tagname);
			viewHold.tagsubkey = (TextView) convertView.findViewById(R.id.tagsubkey);
			viewHold.tagsubvalue = (TextView) convertView.findViewById(R.id.tagsubvalue);
			viewHold.bsitem = (LinearLayout) convertView
					.findViewById(R.id.bsitem);
			convertView.setTag(viewHold);

		} else {

			viewHold = (ViewHold) convertView.getTag();

		}
		convertView.setBackgroundColor(colors[position % 2]);// 每隔item之间颜色不同
		viewHold.id.setText(baseresourceform01.id);
		viewHold.tagname.setText(baseresourceform01.tagname);
		viewHold.tagsubkey.setText(baseresourceform01.tagsubkey);
		viewHold.tagsubvalue.setText(baseresourceform01.tagsubvalue);
		// Written on every bind so a reused row reports its current position. Rows bound before
		// setmOnClickListener keep the earlier listener until they are bound again.
		viewHold.bsitem.setTag(position);
		viewHold.bsitem.setOnClickListener(mOnClickListener);

		return convertView;
	}

	public class ViewHold {
		
		private TextView id;
		private TextView tagname;
		private TextView tagsubkey;
		private TextView tagsubvalue;

		private LinearLayout bsitem;

	}
	
    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

}

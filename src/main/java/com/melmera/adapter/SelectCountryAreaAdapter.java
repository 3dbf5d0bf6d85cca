/*
 * Lists CountryAreaForm entries, each row showing the id, areaname, parentid and rank fields from
 * countryareaview_item. Recycled rows keep their child views in a ViewHold stored as the tag, so
 * lookups happen once per row view. Each bind shades the row by position parity and copies the
 * entry in. The bsitem layout carries the row position as a tag and passes clicks to the listener
 * from setmOnClickListener, which can map that position back through getItem.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.CountryAreaForm;
import com.melmera.souz.R;

import java.util.List;

public class SelectCountryAreaAdapter extends BaseAdapter {

	private Context context;
	
	private List<CountryAreaForm> countryareaform;

	int[] colors = { 0x3099CCCC, 0x30FFFFFF }; // 颜色数组

    private View.OnClickListener mOnClickListener;
	
	public SelectCountryAreaAdapter(Context context, List<CountryAreaForm> countryareaform) {
		super();
		this.context = context;
		// Stores the caller's list reference; getCount and getItem read it on every call.
		this.countryareaform = countryareaform;
	}

	@Override
	public int getCount() {

		return countryareaform == null ? 0 : countryareaform
				.size();
	}

	@Override
	public Object getItem(int position) {
		// Position must lie in 0..getCount()-1.
		return countryareaform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CountryAreaForm countryareaform01 = (CountryAreaForm) getItem(position);

		ViewHold viewHold = new ViewHold();

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.countryareaview_item, null);
			viewHold.id = (TextView) convertView.findViewById(R.id.id);
			viewHold.areaname = (TextView) convertView.findViewById(R.id.areaname);
			viewHold.parentid = (TextView) convertView.findViewById(R.id.parentid);
			viewHold.rank = (TextView) convertView.findViewById(R.id.rank);
			viewHold.bsitem = (LinearLayout) convertView
					.findViewById(R.id.bsitem);
			convertView.setTag(viewHold);

		} else {

			viewHold = (ViewHold) convertView.getTag();

		}
		// Position 7 gives 7 % 2 = 1, so colors[1]. It is reset on each bind because a recycled
		// row may have the other shade.
		convertView.setBackgroundColor(colors[position % 2]);// 每隔item之间颜色不同
		viewHold.id.setText(countryareaform01.id);
		viewHold.areaname.setText(countryareaform01.areaname);
		viewHold.parentid.setText(countryareaform01.parentid);
		viewHold.rank.setText(countryareaform01.rank);
		viewHold.bsitem.setTag(position);
		viewHold.bsitem.setOnClickListener(mOnClickListener);

		return convertView;
	}

	public class ViewHold {
		
		private TextView id;
		private TextView areaname;
		private TextView parentid;
		private TextView rank;

		private LinearLayout bsitem;

	}
	
    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

}

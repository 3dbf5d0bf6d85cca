/*
 * Turns a list of BaseResourceForm records into alternately tinted list rows showing id, tag name,
 * sub key and sub value. A row view is inflated from baseresourceview_item only when none is
 * offered for reuse; its child views are cached in a ViewHold stored as the view's tag and rebound
 * on every getView call. All rows share the listener passed to setmOnClickListener, and each row's
 * bsitem layout is tagged with its position so the listener can find the record.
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

public class BaseResourceAdapter  extends BaseAdapter {
	
	private Context context;
	private List<BaseResourceForm> baseresourceform;
	private View.OnClickListener mOnClickListener;
	int colors[] = new int[]{0x3099cccc, 0x30ffffff};

	public BaseResourceAdapter(Context context,
			List<BaseResourceForm> baseresourceform) {
		this.context = context;
		this.baseresourceform = baseresourceform;
	}

	@Override
	public int getCount() {
		return baseresourceform == null ? 0: baseresourceform.size();
	}

	@Override
	public Object getItem(int position) {
		return baseresourceform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHold {
		private TextView id;
		private TextView tagname;
		private TextView tagsubkey;
		private TextView tagsubvalue;
		private LinearLayout bsitem;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseResourceForm baseresourceform = (BaseResourceForm) this.getItem(position);
		ViewHold viewHold = new ViewHold();
		
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.baseresourceview_item, null);
			viewHold.id=(TextView)convertView.findViewById(R.id.id);
			viewHold.tagname=(TextView)convertView.findViewById(R.id.tagname);
			viewHold.tagsubkey=(TextView)convertView.findViewById(R.id.tagsubkey);
			viewHold.tagsubvalue=(TextView)convertView.findViewById(R.id.tagsubvalue);
			viewHold.bsitem=(LinearLayout)convertView.findViewById(R.id.bsitem);
			convertView.setTag(viewHold);
		} else {
			viewHold=(ViewHold)convertView.getTag();
		}			
		// Set on every call because a recycled view keeps the colour of its old position; even
		// positions take colors[0], odd ones colors[1].
		convertView.setBackgroundColor(colors[position%2]);
		
		viewHold.id.setText(baseresourceform.id);
		viewHold.tagname.setText(baseresourceform.tagname);
		viewHold.tagsubkey.setText(baseresourceform.tagsubkey);
		viewHold.tagsubvalue.setText(baseresourceform.tagsubvalue);
		
		viewHold.bsitem.setTag(position);
		viewHold.bsitem.setOnClickListener(mOnClickListener);

		return convertView;
	}
	
	/**
	 * Rows bound after this call get the new listener; rows already on screen keep the one they
	 * were bound with until getView runs for them again.
	 */
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

}

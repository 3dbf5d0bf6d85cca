/*
 * Shows RolePowers rows as a check box plus the menu name. The constructor fills the checked-state
 * map from each row's ispower before any row is drawn, and getView reads that map by position, so
 * the map must cover every position of the list.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melmera.form.RolePowers;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 权限列表: 每行一个勾选框和名称, 勾选状态按行号记在 isSelected 里, 初始值取自 ispower("1" 为有权限).
 */
public class RolePowerAdapter extends BaseAdapter {

	private ArrayList<RolePowers> list;
	/**
	 * Static, so every instance shares one map; building another adapter replaces it, and
	 * getIsSelected returns the map made by the latest constructor.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private LayoutInflater inflater = null;

	public RolePowerAdapter(ArrayList<RolePowers> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		initDate();
	}

	// 按各行的 ispower 初始化勾选状态
	private void initDate() {
		for (int i = 0; i < list.size(); i++) {
			// Keys run from 0 to size-1, and only an ispower of exactly "1" gives true; null or
			// any other value gives false.
			getIsSelected().put(i, "1".equals(list.get(i).ispower));
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows keep their ViewHolder in the tag, so rolepowerviewitem is inflated and
		// searched only for rows not seen before.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.rolepowerviewitem, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.menuname = (TextView) convertView.findViewById(R.id.menuname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.menuname.setText(list.get(position).menuname);
		holder.cb.setChecked(getIsSelected().get(position));
		return convertView;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static class ViewHolder {
		public CheckBox cb;
		public TextView menuname;
	}
}

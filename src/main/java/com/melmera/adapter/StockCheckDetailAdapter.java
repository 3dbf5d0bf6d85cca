/*
 * Presents stock-check detail lines as editable rows and writes each counted quantity the user
 * types straight back into the list it was given. getView inflates a fresh row on every call,
 * fills the product fields and the checkquantity editor, and then attaches a CheckQuantityWatcher
 * bound to that row's position. Each change replaces checkquantity on the record at that position
 * through setCheckquantity. getData returns the same list, so a caller reads the edited values
 * from it.
 */
package com.melmera.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.melmera.form.StockCheckDetailForm;
import com.melmera.souz.R;

import java.util.List;

public class StockCheckDetailAdapter extends BaseAdapter
{
	private Context context;
	private List<StockCheckDetailForm> stockcheckdetailform;

	public StockCheckDetailAdapter(Context context, List<StockCheckDetailForm> stockcheckdetailform)
	{
		this.context = context;
		this.stockcheckdetailform = stockcheckdetailform;
	}

	@Override
	public int getCount()
	{
		return (stockcheckdetailform == null) ? 0 : stockcheckdetailform.size();
	}

	@Override
	public Object getItem(int position)
	{
		return stockcheckdetailform.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The trailing 1 keeps this record apart from the list field that the watchers write into.
		StockCheckDetailForm stockcheckdetailform1 = (StockCheckDetailForm) getItem(position);

		ViewHold viewHold = new ViewHold();
		// Each row is inflated anew so that every EditText carries only its own watcher
		convertView = LayoutInflater.from(context).inflate(R.layout.stockcheckdetailview_item,
				null);
		viewHold.productid = (TextView) convertView.findViewById(R.id.productid);
		viewHold.unitname = (TextView) convertView.findViewById(R.id.unitname);
		viewHold.productname = (TextView) convertView.findViewById(R.id.productname);
		viewHold.reckonquantity = (TextView) convertView.findViewById(R.id.reckonquantity);
		viewHold.checkquantity = (EditText) convertView.findViewById(R.id.checkquantity);
		convertView.setTag(viewHold);

		viewHold.productid.setText(stockcheckdetailform1.productid);
		viewHold.unitname.setText(stockcheckdetailform1.unitname);
		viewHold.productname.setText(stockcheckdetailform1.productname);
		viewHold.reckonquantity.setText(stockcheckdetailform1.reckonquantity);
		// Selecting all text on focus lets a new count replace the old one without clearing it by
		// hand.
		viewHold.checkquantity.setSelectAllOnFocus(true);
		// The text is set before the watcher is added, so filling the row does not fire
		// onTextChanged and write the same value back.
		viewHold.checkquantity.setText(stockcheckdetailform1.checkquantity);

		viewHold.checkquantity.addTextChangedListener(new CheckQuantityWatcher(position));

		return convertView;
	}

	public class ViewHold
	{
		private TextView productid;
		private TextView unitname;
		private TextView productname;
		private TextView reckonquantity;
		private EditText checkquantity;
	}

	/**
	 * Each watcher keeps the position it was created with, so edits in one editor always land on
	 * one record.
	 */
	public class CheckQuantityWatcher implements TextWatcher
	{
		int position;

		public CheckQuantityWatcher(int position)
		{
			this.position = position;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// This runs on every change, so the record tracks the editor's current text: typing
			// "1" then "2" stores "1" and then "12".
			stockcheckdetailform.get(position).setCheckquantity(s.toString());
		}

		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Returns the adapter's own list, not a copy, including every edit the watchers have written
	 * into it.
	 */
	public List<StockCheckDetailForm> getData()
	{
		return stockcheckdetailform;
	}
}

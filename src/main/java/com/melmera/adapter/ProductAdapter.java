/*
 * Shows a list of Products records as rows with product id, name, unit and sale price, inflating
 * productview_item only when no recycled view is offered. Child views are cached in a ViewHold
 * stored as the view's tag, and every getView call rebinds the text, the parity-based shade and
 * the shared click listener from setmOnClickListener. Each row's productitem layout is tagged with
 * its position so the listener can find the product tapped.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.Products;
import com.melmera.souz.R;

import java.util.List;

public class ProductAdapter  extends BaseAdapter {
	
	private Context context;
	private List<Products> products;
	private View.OnClickListener mOnClickListener;
	int colors[] = new int[]{0x3099cccc, 0x30ffffff};

	public ProductAdapter(Context context, List<Products> products) {
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products == null ? 0: products.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes position is within 0..getCount()-1, as the list asks only for positions it was
		// told exist.
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHold {
		private TextView productid;
		private TextView productname;
		private TextView unitname;
		private TextView saleprice;
		private LinearLayout productitem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The local products hides the list field, so from here on it names the single record
		// being bound.
		Products products = (Products) this.getItem(position);
		ViewHold viewHold = new ViewHold();
		
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.productview_item, null);
			viewHold.productid=(TextView)convertView.findViewById(R.id.productid);
			viewHold.productname=(TextView)convertView.findViewById(R.id.productname);
			viewHold.unitname=(TextView)convertView.findViewById(R.id.unitname);
			viewHold.saleprice=(TextView)convertView.findViewById(R.id.saleprice);
			viewHold.productitem=(LinearLayout)convertView.findViewById(R.id.productitem);
			convertView.setTag(viewHold);
		} else {
			viewHold=(ViewHold)convertView.getTag();
		}			
		// Row 3 gives 3 % 2 = 1 and takes colors[1]; row 4 takes colors[0].
		convertView.setBackgroundColor(colors[position%2]);
		
		viewHold.productid.setText(products.productid);
		viewHold.productname.setText(products.productname);
		viewHold.unitname.setText(products.unitname);
		viewHold.saleprice.setText(products.saleprice);
		
		viewHold.productitem.setTag(position);
		viewHold.productitem.setOnClickListener(mOnClickListener);

		return convertView;
	}
	
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

}

/*
 * Turns a list of ProductIncomeForm records into rows showing id, warehouse, audit state and
 * maker. Views handed back by the list are reused along with the ViewHold cached in their tag, and
 * each getView call rebinds all text and the alternating shade. The audit label gets a red or
 * green background mark chosen from the isaudit code, while its text comes from isauditname. All
 * rows share the listener set through setmOnClickListener, and each row's piitem layout carries
 * its position as a tag.
 */
package com.melmera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.ProductIncomeForm;
import com.melmera.souz.R;

import java.util.List;

public class ProductIncomeAdapter  extends BaseAdapter {
	
	private Context context;
	private List<ProductIncomeForm> productincomeform;
	private View.OnClickListener mOnClickListener;
	int colors[] = new int[]{0x3099cccc, 0x30ffffff};

	public ProductIncomeAdapter(Context context, List<ProductIncomeForm> productincomeform) {
		this.context = context;
		this.productincomeform = productincomeform;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return productincomeform == null ? 0: productincomeform.size();
	}

	@Override
	public Object getItem(int position) {
		return productincomeform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHold {
		private TextView id;
		private TextView warehousename;
		private TextView isauditname;
		private TextView makename;
		private LinearLayout piitem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductIncomeForm productincomeform = (ProductIncomeForm) this.getItem(position);
		ViewHold viewHold = new ViewHold();
		
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.productincomeview_item, null);
			viewHold.id=(TextView)convertView.findViewById(R.id.id);
			viewHold.warehousename=(TextView)convertView.findViewById(R.id.warehousename);
			viewHold.isauditname=(TextView)convertView.findViewById(R.id.isauditname);
			viewHold.makename=(TextView)convertView.findViewById(R.id.makename);
			viewHold.piitem=(LinearLayout)convertView.findViewById(R.id.piitem);
			convertView.setTag(viewHold);
		} else {
			viewHold=(ViewHold)convertView.getTag();
		}			
		convertView.setBackgroundColor(colors[position%2]);
		
		viewHold.id.setText(productincomeform.id);
		viewHold.warehousename.setText(productincomeform.warehousename);
		
		// The mark is picked from the isaudit code, not from the isauditname text shown in the
		// same view, so the two can disagree only if the record's fields do.
		Drawable isclosedrawable;
		          
		// "0" gets a red mark, anything else a green one
		if (productincomeform.isaudit.equals("0")) {
			isclosedrawable = context.getResources().getDrawable(R.drawable.red_mark);
		} 
		else {
			isclosedrawable = context.getResources().getDrawable(R.drawable.green_mark);
		}
		
		viewHold.isauditname.setText(productincomeform.isauditname);
		
		// Applied on every call so a recycled label never keeps the mark of the record it showed
		// before.
		viewHold.isauditname.setBackgroundDrawable(isclosedrawable);
		viewHold.makename.setText(productincomeform.makename);
		
		viewHold.piitem.setTag(position);
		viewHold.piitem.setOnClickListener(mOnClickListener);

		return convertView;
	}
	
	/**
	 * Rows bound after this call use the new listener; rows already drawn keep their old one until
	 * getView runs for them again.
	 */
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

}

/*
 * Feeds an AdapterView with one row per ProductIncomeDetails entry from the list given to the
 * constructor. getView inflates a row or reuses a recycled one, keeps its child views in a
 * ViewHold stored as the row's tag, fills six text fields and shades the row by position parity.
 * The delitem image of each row carries its position as a tag and shares the one listener set
 * through setmOnClickListener.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmera.form.ProductIncomeDetails;
import com.melmera.souz.R;

import java.util.List;

public class ProductIncomeDetailAdapter extends BaseAdapter {

	private List<ProductIncomeDetails> productincomedetails;
    private Context context;
    int[] colors = new int[] {0x3099cccc,0x30ffffff};
    private View.OnClickListener mOnClickListener;
    
    public ProductIncomeDetailAdapter(Context context,List<ProductIncomeDetails> productincomedetails){
		this.context=context;
		this.productincomedetails=productincomedetails;
	}
	
	@Override
	public int getCount() {
		// A null list reads as zero rows; getItem has no such guard and would throw on it.
		if(productincomedetails==null){
			return 0;
		}
		else return productincomedetails.size();
	}

	@Override
	public Object getItem(int position) {
		return productincomedetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//getView 能自定义条目布局
		
		final ProductIncomeDetails productincomedetails=(ProductIncomeDetails)getItem(position);
		ViewHold viewHold = new ViewHold();
		// Child lookups happen only for a newly inflated row; a recycled row gets its holder back
		// from the tag set below.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.saleorderdetailview_item, null);
			viewHold.productid=(TextView)convertView.findViewById(R.id.productid);
			viewHold.productname=(TextView)convertView.findViewById(R.id.productname);
			viewHold.unitname=(TextView)convertView.findViewById(R.id.unitname);
			viewHold.unitprice=(TextView)convertView.findViewById(R.id.unitprice);
			viewHold.quantity=(TextView)convertView.findViewById(R.id.quantity);
			viewHold.subsum=(TextView)convertView.findViewById(R.id.subsum);
			//删除按钮
			viewHold.delitem=(ImageView)convertView.findViewById(R.id.delitem);
			
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold)convertView.getTag();
		}
		
		// Reapplied on every bind because a recycled row keeps its old colour; position 5 gives
		// 5%2=1, the second colour.
		convertView.setBackgroundColor(colors[position%2]);
		//给ViewHolder对象的属性赋值
		viewHold.productid.setText(productincomedetails.productid);
		viewHold.productname.setText(productincomedetails.productname);
		viewHold.unitname.setText(productincomedetails.unitname);
		viewHold.unitprice.setText(productincomedetails.unitprice);
		viewHold.quantity.setText(productincomedetails.quantity);
		viewHold.subsum.setText(productincomedetails.subsum);
		
		// The boxed position lets the shared listener find the tapped entry; it is rebound on each
		// call so a recycled row never reports its former position.
		viewHold.delitem.setTag(Integer.valueOf(position));
		//为组件控件设置监听
		viewHold.delitem.setOnClickListener(mOnClickListener);
		
		return convertView;
	}
	
	public void setmOnClickListener(View.OnClickListener mOnClickListener){
   	 this.mOnClickListener=mOnClickListener;
   }
	
	public class ViewHold {
		private TextView productid;
		private TextView productname;
		private TextView unitname;
		private TextView unitprice;
		private TextView quantity;
		private TextView subsum;
		private ImageView delitem;
		}
}

/*
 * Lists ProductStockpileForm entries in an AdapterView, one row per entry of the list handed to
 * the constructor. getView inflates productstockpileview_item or reuses a recycled row, caches its
 * views in a ViewHold kept as the row tag, writes six text fields and alternates the background by
 * position. The psitem layout of every row holds the row position as its tag and shares the single
 * listener set by setmOnClickListener.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.ProductStockpileForm;
import com.melmera.souz.R;

import java.util.List;

public class ProductStockpileAdapter extends BaseAdapter {

	private List<ProductStockpileForm> productstockpileform;
    private Context context;
    int[] colors = new int[] {0x3099cccc,0x30ffffff};
    private View.OnClickListener mOnClickListener;
    
    public ProductStockpileAdapter(Context context,List<ProductStockpileForm> productstockpileform){
		this.context=context;
		this.productstockpileform=productstockpileform;
	}
	
	@Override
	public int getCount() {
		// A null list is shown as no rows; getItem would throw on it because it has no such check.
		if(productstockpileform==null){
			return 0;
		}
		else return productstockpileform.size();
	}

	@Override
	public Object getItem(int position) {
		return productstockpileform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//getView 能自定义条目布局
		
		final ProductStockpileForm productstockpileform=(ProductStockpileForm)getItem(position);
		ViewHold viewHold = new ViewHold();
		// Only a newly inflated row pays for the findViewById lookups; a recycled row reads back
		// the holder tagged onto it below.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.productstockpileview_item, null);
			viewHold.id=(TextView)convertView.findViewById(R.id.id);
			viewHold.productid=(TextView)convertView.findViewById(R.id.productid);
			viewHold.productname=(TextView)convertView.findViewById(R.id.productname);
			viewHold.unitname=(TextView)convertView.findViewById(R.id.unitname);
			viewHold.warehousename=(TextView)convertView.findViewById(R.id.warehousename);
			viewHold.stockpile=(TextView)convertView.findViewById(R.id.stockpile);
			//项--点击效果
			viewHold.psitem=(LinearLayout)convertView.findViewById(R.id.psitem);
			
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold)convertView.getTag();
		}
		
		// Recycled rows keep their earlier colour, so it is set every time; position 2 gives
		// 2%2=0, the first colour.
		convertView.setBackgroundColor(colors[position%2]);
		//给ViewHolder对象的属性赋值
		viewHold.id.setText(productstockpileform.id);
		viewHold.productid.setText(productstockpileform.productid);
		viewHold.productname.setText(productstockpileform.productname);
		viewHold.unitname.setText(productstockpileform.unitname);
		viewHold.warehousename.setText(productstockpileform.warehousename);
		viewHold.stockpile.setText(productstockpileform.stockpile);
		
		// The shared listener can read this tag to learn which position was tapped; rebinding it
		// on each call keeps recycled rows from reporting an old position.
		viewHold.psitem.setTag(Integer.valueOf(position));
		//为组件控件设置监听
		viewHold.psitem.setOnClickListener(mOnClickListener);
		
		return convertView;
	}
	
	public void setmOnClickListener(View.OnClickListener mOnClickListener){
   	 this.mOnClickListener=mOnClickListener;
   }
	
	public class ViewHold {
		private TextView id;
		private TextView productid;
		private TextView productname;
		private TextView unitname;
		private TextView warehousename;
		private TextView stockpile;
		private LinearLayout psitem;
		}
}

/*
 * Shows ProductStructForm entries in an AdapterView, one row each. getView inflates
 * productstructview_item or reuses a recycled row whose ViewHold sits in its tag, sets the id,
 * structcode and sortname texts, and alternates the background colour by position; the bsitem
 * layout of each row gets its position as a tag and the shared listener from setmOnClickListener.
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

public class ProductStructAdapter extends BaseAdapter {

	private List<ProductStructForm> productstructform;
    private Context context;
    int[] colors = new int[] {0x3099cccc,0x30ffffff};
    private View.OnClickListener mOnClickListener;
    
    public ProductStructAdapter(Context context,List<ProductStructForm> productstructform){
		this.context=context;
		this.productstructform=productstructform;
	}
	
	@Override
	public int getCount() {
		if(productstructform==null){
			return 0;
		}
		else return productstructform.size();
	}

	@Override
	public Object getItem(int position) {
		return productstructform.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when earlier entries are added or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//getView 能自定义条目布局
		
		final ProductStructForm productstructform=(ProductStructForm)getItem(position);
		ViewHold viewHold = new ViewHold();
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.productstructview_item, null);
			viewHold.id=(TextView)convertView.findViewById(R.id.id);
			viewHold.structcode=(TextView)convertView.findViewById(R.id.structcode);
			viewHold.sortname=(TextView)convertView.findViewById(R.id.sortname);
			//项--点击效果
			viewHold.bsitem=(LinearLayout)convertView.findViewById(R.id.bsitem);
			
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold)convertView.getTag();
		}
		
		// Even positions take colors[0] and odd ones colors[1]; for example position 7 gives
		// 7%2=1.
		convertView.setBackgroundColor(colors[position%2]);
		//给ViewHolder对象的属性赋值
		viewHold.id.setText(productstructform.id);
		viewHold.structcode.setText(productstructform.structcode);
		viewHold.sortname.setText(productstructform.sortname);
		
		// Rebinding the tag and listener on each call keeps a recycled row from reporting the
		// position it showed before.
		viewHold.bsitem.setTag(Integer.valueOf(position));
		//为组件控件设置监听
		viewHold.bsitem.setOnClickListener(mOnClickListener);
		
		return convertView;
	}
	
	/**
	 * getView applies the listener per bind, so rows already on screen keep the previous one until
	 * they are bound again.
	 */
	public void setmOnClickListener(View.OnClickListener mOnClickListener){
   	 this.mOnClickListener=mOnClickListener;
   }
	
	public class ViewHold {
		private TextView id;
		private TextView structcode;
		private TextView sortname;
		private LinearLayout bsitem;
		}
}

/*
 * Renders PurchaseIncomeForm entries as AdapterView rows. getView inflates purchaseincomeview_item
 * or reuses a recycled row with its ViewHold tag, fills the id, providername, totalsum,
 * paymentmodename, isauditname and makename texts, marks isauditname red or green from isaudit and
 * alternates the background by position. The piitem layout of each row carries its position as a
 * tag and shares the listener set by setmOnClickListener.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.PurchaseIncomeForm;
import com.melmera.souz.R;

import java.util.List;

public class PurchaseIncomeAdapter extends BaseAdapter {

	private List<PurchaseIncomeForm> purchaseincomeform;
    private Context context;
    int[] colors = new int[] {0x3099cccc,0x30ffffff};
    private View.OnClickListener mOnClickListener;
    
    public PurchaseIncomeAdapter(Context context,List<PurchaseIncomeForm> purchaseincomeform){
		this.context=context;
		this.purchaseincomeform=purchaseincomeform;
	}
	
	@Override
	public int getCount() {
		if(purchaseincomeform==null){
			return 0;
		}
		else return purchaseincomeform.size();
	}

	@Override
	public Object getItem(int position) {
		return purchaseincomeform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//getView 能自定义条目布局
		
		final PurchaseIncomeForm purchaseincomeform=(PurchaseIncomeForm)getItem(position);
		ViewHold viewHold = new ViewHold();
		// Child views are looked up only when a row is inflated; a recycled row takes its holder
		// from the tag set below.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.purchaseincomeview_item, null);
			viewHold.id=(TextView)convertView.findViewById(R.id.id);
			viewHold.providername=(TextView)convertView.findViewById(R.id.providername);
			viewHold.totalsum=(TextView)convertView.findViewById(R.id.totalsum);
			viewHold.paymentmodename=(TextView)convertView.findViewById(R.id.paymentmodename);
			viewHold.isauditname=(TextView)convertView.findViewById(R.id.isauditname);
			viewHold.makename=(TextView)convertView.findViewById(R.id.makename);
			//项--点击效果
			viewHold.piitem=(LinearLayout)convertView.findViewById(R.id.piitem);
			
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold)convertView.getTag();
		}
		
		// Position 3 gives 3%2=1, the second colour; it is reset on each bind because recycled
		// rows keep their old background.
		convertView.setBackgroundColor(colors[position%2]);
		//给ViewHolder对象的属性赋值
		viewHold.id.setText(purchaseincomeform.id);
		viewHold.providername.setText(purchaseincomeform.providername);
		viewHold.totalsum.setText(purchaseincomeform.totalsum);
		viewHold.paymentmodename.setText(purchaseincomeform.paymentmodename);
		viewHold.isauditname.setText(purchaseincomeform.isauditname);
		// Only the exact value "0" gets red_mark and any other value gets green_mark; a null
		// isaudit throws NullPointerException. Setting a drawable in both branches stops a
		// recycled row from keeping its old mark.
		if(purchaseincomeform.isaudit.equals("0")){
   		   viewHold.isauditname.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_mark));
   	   }else{
   		   viewHold.isauditname.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_mark));
   	   } 
		viewHold.makename.setText(purchaseincomeform.makename);
		
		// The shared listener can read this tag to find the tapped entry.
		viewHold.piitem.setTag(Integer.valueOf(position));
		//为组件控件设置监听
		viewHold.piitem.setOnClickListener(mOnClickListener);
		
		return convertView;
	}
	
	public void setmOnClickListener(View.OnClickListener mOnClickListener){
   	 this.mOnClickListener=mOnClickListener;
   }
	
	public class ViewHold {
		private TextView id;
		private TextView providername;
		private TextView totalsum;
		private TextView paymentmodename;
		private TextView isauditname;
		private TextView makename;
		private LinearLayout piitem;
		}
}

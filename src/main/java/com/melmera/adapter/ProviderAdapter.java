/*
 * Turns a list of Providers into AdapterView rows. getView inflates providerview_item or reuses a
 * recycled row, takes the cached child views from the ViewHold in its tag, fills the pid, pname,
 * plinkman, mobile and detailaddr texts and shades the row by position parity. The provideritem
 * layout of each row stores its position as a tag and uses the shared listener set through
 * setmOnClickListener.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.Providers;
import com.melmera.souz.R;

import java.util.List;

public class ProviderAdapter extends BaseAdapter {

	private List<Providers> providers;
    private Context context;
    int[] colors = new int[] {0x3099cccc,0x30ffffff};
    private View.OnClickListener mOnClickListener;
    
    public ProviderAdapter(Context context,List<Providers> providers){
		this.context=context;
		this.providers=providers;
	}
	
	@Override
	public int getCount() {
		// A null list means zero rows; getItem itself has no null check.
		if(providers==null){
			return 0;
		}
		else return providers.size();
	}

	@Override
	public Object getItem(int position) {
		return providers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//getView 能自定义条目布局
		
		final Providers providers=(Providers)getItem(position);
		ViewHold viewHold = new ViewHold();
		// findViewById runs only for freshly inflated rows; recycled rows get the holder back from
		// their tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.providerview_item, null);
			viewHold.pid=(TextView)convertView.findViewById(R.id.pid);
			viewHold.pname=(TextView)convertView.findViewById(R.id.pname);
			viewHold.plinkman=(TextView)convertView.findViewById(R.id.plinkman);
			viewHold.mobile=(TextView)convertView.findViewById(R.id.mobile);
			viewHold.detailaddr=(TextView)convertView.findViewById(R.id.detailaddr);
			//项--点击效果
			viewHold.provideritem=(LinearLayout)convertView.findViewById(R.id.provideritem);
			
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold)convertView.getTag();
		}
		
		// Set on every bind so a recycled row loses the colour of its former position; position 4
		// gives 4%2=0, colors[0].
		convertView.setBackgroundColor(colors[position%2]);
		//给ViewHolder对象的属性赋值
		viewHold.pid.setText(providers.pid);
		viewHold.pname.setText(providers.pname);
		viewHold.plinkman.setText(providers.plinkman);
		viewHold.mobile.setText(providers.mobile);
		viewHold.detailaddr.setText(providers.detailaddr);
		
		// The listener can read this tag to know the tapped position.
		viewHold.provideritem.setTag(Integer.valueOf(position));
		//为组件控件设置监听
		viewHold.provideritem.setOnClickListener(mOnClickListener);
		
		return convertView;
	}
	
	public void setmOnClickListener(View.OnClickListener mOnClickListener){
   	 this.mOnClickListener=mOnClickListener;
   }
	
	public class ViewHold {
		private TextView pid;
		private TextView pname;
		private TextView plinkman;
		private TextView mobile;
		private TextView detailaddr;
		private LinearLayout provideritem;
		}
}

/*
 * Binds a list of WorkReportForm records to rows of the workreportview_item layout for a list
 * view. Rows are recycled through a ViewHold kept in each row's tag. Row backgrounds alternate by
 * position, and the approval label is marked red or green from the record's approval code. Each
 * row's workreportitem area carries its position as a tag and shares the one listener passed to
 * setmOnClickListener. That listener should be set before rows are drawn, because rows bound
 * earlier keep whatever listener was current when they were bound.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.WorkReportForm;
import com.melmera.souz.R;

import java.util.List;

public class WorkReportAdapter extends BaseAdapter {
	private  Context context;
    // 存放WorkReportForm对象的列表
	private List<WorkReportForm> 		workreportform;
    public WorkReportAdapter(Context context, List<WorkReportForm> list) {
    	this.context=context;
    	this.workreportform=list;
    }
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and never reaches
		// getItem.
		return workreportform == null ? 0 : workreportform.size();
	}
	@Override
	public Object getItem(int position) {
		return workreportform.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than record identity.
		return position;
	}
    // 自定义控件集合
    public class ViewHold {
        private TextView 		id;
        private TextView 		reportsortname;
        private TextView 		reportcontent;
        private TextView 		isapprove;
        private TextView 		isapprovename;
        private TextView 		makedate;
        private TextView 		makename;
        private LinearLayout 	workreportitem;
    }
    private View.OnClickListener 	mOnClickListener;
    
    /**
     * Background colours chosen by position parity: even rows take the first entry and odd rows
     * the second, so position 3 gives 3 % 2 = 1, the second entry.
     */
    int[]                 	colors = new int[]{0x3099cccc,0x30ffffff};

	public View getView(int position, View convertView, ViewGroup parent) {
		WorkReportForm janamform=(WorkReportForm) getItem(position);
        ViewHold viewHold = new ViewHold();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.workreportview_item, null);
            viewHold.id 				= (TextView) 			convertView.findViewById(R.id.id);
            viewHold.reportsortname 	= (TextView) 			convertView.findViewById(R.id.reportsortname);
            viewHold.reportcontent 		= (TextView) 			convertView.findViewById(R.id.reportcontent);
            viewHold.isapprove 			= (TextView) 			convertView.findViewById(R.id.isapprove);
            viewHold.makedate 			= (TextView) 			convertView.findViewById(R.id.makedate);
            viewHold.makename 			= (TextView) 			convertView.findViewById(R.id.makename);
            viewHold.workreportitem 	= (LinearLayout) 		convertView.findViewById(R.id.workreportitem);
            // Storing the holder in the tag lets a recycled view skip the findViewById lookups on
            // later calls.
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        convertView.setBackgroundColor(colors[position%2]);
        viewHold.id.setText(janamform.id);
        viewHold.reportsortname.setText(janamform.reportsortname);
        viewHold.reportcontent.setText(janamform.reportcontent);
        viewHold.isapprove.setText(janamform.isapprovename);
        // Only the code "0" picks the red mark and any other value picks green, while the label's
        // text comes from isapprovename.
        if(janamform.isapprove.equals("0"))
        {
        	viewHold.isapprove.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_mark));
        }
        else
        {
        	viewHold.isapprove.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_mark));
        }
        viewHold.makedate.setText(janamform.makedate);
        viewHold.makename.setText(janamform.makename);
        // The position tag lets the shared click listener find out which record was clicked.
        viewHold.workreportitem.setTag(position);
        viewHold.workreportitem.setOnClickListener(mOnClickListener);
        return convertView;
	}
    
    public void setmOnClickListener(View.OnClickListener l) {
		this.mOnClickListener = l;
	}
}

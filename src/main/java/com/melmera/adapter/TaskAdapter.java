/*
 * Shows TaskForm records as list rows of text fields plus a status mark. getView inflates a row
 * once and caches its child views in a ViewHold stored as the row's tag. On every call it then
 * fills the texts, the alternating background and a red or green mark chosen from overstatus. The
 * shared listener from setmOnClickListener is attached to each row's taskitem container, which is
 * tagged with the row position.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.TaskForm;
import com.melmera.souz.R;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private Context context;
    /**
     * ARGB row colours alternated by position % 2: row 0 takes the first, row 1 the second, and
     * row 2 the first again.
     */
    int[] colors = new int[] { 0x3099CCCC, 0x30FFFFFF };
    private List<TaskForm> taskform;
    private View.OnClickListener mOnClickListener;

    public TaskAdapter(Context context, List<TaskForm> taskform) {
        this.context = context;
        this.taskform = taskform;
    }

    public int getCount() {
        // A null list yields zero rows.
        return taskform == null ? 0 : taskform.size();
    }

    public Object getItem(int position) {
        return taskform.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TaskForm taskform = (TaskForm) getItem(position);
        ViewHold hold = new ViewHold();
        int color = colors[position % 2];
        // Only new rows pay for the findViewById lookups; recycled ones take the ViewHold from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.taskview_item, null);
            hold.id = (TextView) convertView.findViewById(R.id.id);
            hold.tptitle = (TextView) convertView.findViewById(R.id.tptitle);
            hold.tpcontent = (TextView) convertView.findViewById(R.id.tpcontent);
            hold.begintime = (TextView) convertView.findViewById(R.id.begintime);
            hold.endtime = (TextView) convertView.findViewById(R.id.endtime);
            hold.overstatus = (TextView) convertView.findViewById(R.id.overstatus);
            hold.makename = (TextView) convertView.findViewById(R.id.makename);
            hold.taskitem = (LinearLayout) convertView.findViewById(R.id.taskitem);
            convertView.setTag(hold);
        } else {
            hold = (TaskAdapter.ViewHold) convertView.getTag();
        }
        convertView.setBackgroundColor(color);
        hold.id.setText(taskform.id);
        hold.tptitle.setText(taskform.tptitle);
        hold.tpcontent.setText(taskform.tpcontent);
        hold.begintime.setText(taskform.begintime);
        hold.endtime.setText(taskform.endtime);
        // The text comes from overstatusname, while the mark colour depends on the separate
        // overstatus code.
        hold.overstatus.setText(taskform.overstatusname);
        // overstatus must not be null; "0" shows red and anything else shows green, e.g. "1" or
        // "".
        if (taskform.overstatus.equals("0")) {
            hold.overstatus.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.red_mark));
        } else {
            hold.overstatus.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.green_mark));
        }
        hold.makename.setText(taskform.makename);

        // A listener reads this Integer tag to know which position was tapped, e.g. 0 for the
        // first row.
        hold.taskitem.setTag(Integer.valueOf(position));
        hold.taskitem.setOnClickListener(mOnClickListener);
        return convertView;
    }

    public void setmOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public class ViewHold {
        private TextView id;
        private TextView tptitle;
        private TextView tpcontent;
        private TextView begintime;
        private TextView endtime;
        private TextView overstatus;
        private TextView overstatusname;
        private TextView makename;
        private LinearLayout taskitem;
    }
}

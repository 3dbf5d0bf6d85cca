/*
 * Shows UsersForm records as list rows with four text fields. Child views are found once per
 * inflated row and kept in a ViewHold as the row's tag. Every getView call rebinds the texts, the
 * alternating background and a red or green mark chosen from status. Each row's bsitem container
 * gets the shared listener and its row position as tag.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.UsersForm;
import com.melmera.souz.R;

import java.util.List;

public class UsersAdapter extends BaseAdapter {

    private Context context;
    /**
     * Even positions take the first ARGB colour, odd ones the second.
     */
    int[] colors = new int[] { 0x3099CCCC, 0x30FFFFFF };
    private List<UsersForm> usersform;
    private View.OnClickListener mOnClickListener;

    public UsersAdapter(Context context, List<UsersForm> usersform) {
        this.context = context;
        this.usersform = usersform;
    }

    public int getCount() {
        // A null list is shown as empty.
        return usersform == null ? 0 : usersform.size();
    }

    public Object getItem(int position) {
        return usersform.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        UsersForm usersform = (UsersForm) getItem(position);
        ViewHold hold = new UsersAdapter.ViewHold();
        int color = colors[position % 2];
        // Lookups happen only when a new row is inflated; recycled rows reuse their tagged
        // ViewHold.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.usersformview_item, null);
            hold.userid = (TextView) convertView.findViewById(R.id.userid);
            hold.loginname = (TextView) convertView.findViewById(R.id.loginname);
            hold.realname = (TextView) convertView.findViewById(R.id.realname);
            hold.status = (TextView) convertView.findViewById(R.id.status);
            hold.bsitem = (LinearLayout) convertView.findViewById(R.id.bsitem);
            convertView.setTag(hold);
        } else {
            hold = (UsersAdapter.ViewHold) convertView.getTag();
        }
        convertView.setBackgroundColor(color);
        hold.userid.setText(usersform.userid);
        hold.loginname.setText(usersform.loginname);
        hold.realname.setText(usersform.realname);
        // The label text is statusname; the colour is decided by the status code below.
        hold.status.setText(usersform.statusname);
        // status must not be null; only "0" gives red, and every other value gives green.
        if (usersform.status.equals("0")) {
            hold.status.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.red_mark));
        } else {
            hold.status.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.green_mark));
        }
        // The position tag lets one listener map a tapped row back to its record through getItem.
        hold.bsitem.setTag(Integer.valueOf(position));
        hold.bsitem.setOnClickListener(mOnClickListener);
        return convertView;
    }

    public void setmOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public class ViewHold {
        private TextView userid;
        private TextView loginname;
        private TextView realname;
        private TextView status;
        private LinearLayout bsitem;
    }
}

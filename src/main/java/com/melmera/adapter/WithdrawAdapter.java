/*
 * Shows WithdrawForm records as list rows of text fields plus an audit status mark. getView
 * inflates a row once and keeps its child views in a ViewHold stored as tag. On every call it
 * rebinds the texts, the alternating background and a red or green mark picked from isaudit. The
 * listener from setmOnClickListener is attached to each row's wditem container, whose tag is the
 * row position.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.WithdrawForm;
import com.melmera.souz.R;

import java.util.List;

public class WithdrawAdapter extends BaseAdapter {

    private Context context;
    /**
     * ARGB backgrounds chosen by position % 2: even rows take the first, odd rows the second.
     */
    int[] colors = new int[] { 0x3099CCCC, 0x30FFFFFF };
    private List<WithdrawForm> withdrawform;
    private View.OnClickListener mOnClickListener;

    public WithdrawAdapter(Context context, List<WithdrawForm> withdrawform) {
        this.context = context;
        this.withdrawform = withdrawform;
    }

    public int getCount() {
        // A null list means zero rows.
        return withdrawform == null ? 0 : withdrawform.size();
    }

    public Object getItem(int position) {
        return withdrawform.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WithdrawForm withdrawform = (WithdrawForm) getItem(position);
        WithdrawAdapter.ViewHold hold = new WithdrawAdapter.ViewHold();
        int color = colors[position % 2];
        // findViewById runs only for newly inflated rows; recycled ones reuse the tagged ViewHold.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.withdrawview_item, null);
            hold.id = (TextView) convertView.findViewById(R.id.id);
            hold.cname = (TextView) convertView.findViewById(R.id.cname);
            hold.totalsum = (TextView) convertView.findViewById(R.id.totalsum);
            hold.warehousename = (TextView) convertView.findViewById(R.id.warehousename);
            hold.isauditname = (TextView) convertView.findViewById(R.id.isauditname);
            hold.makename = (TextView) convertView.findViewById(R.id.makename);
            hold.wditem = (LinearLayout) convertView.findViewById(R.id.wditem);
            convertView.setTag(hold);
        } else {
            hold = (WithdrawAdapter.ViewHold) convertView.getTag();
        }
        // All fields are rewritten each time because a recycled row still shows its last record.
        convertView.setBackgroundColor(color);
        hold.id.setText(withdrawform.id);
        hold.cname.setText(withdrawform.cname);
        hold.totalsum.setText(withdrawform.totalsum);
        hold.warehousename.setText(withdrawform.warehousename);
        // The label text comes from isauditname, and its colour from the isaudit code.
        hold.isauditname.setText(withdrawform.isauditname);
        // isaudit must not be null; "0" gives red and other values give green.
        if (withdrawform.isaudit.equals("0")) {
            hold.isauditname.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.red_mark));
        } else {
            hold.isauditname.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.green_mark));
        }
        hold.makename.setText(withdrawform.makename);

        // A listener can read this Integer to find the tapped record, e.g. position 1 maps to
        // getItem(1).
        hold.wditem.setTag(Integer.valueOf(position));
        hold.wditem.setOnClickListener(mOnClickListener);
        return convertView;
    }

    /**
     * getView reads this on each bind; rows bound earlier keep the listener set at that time.
     */
    public void setmOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public class ViewHold {
        private TextView id;
        private TextView cname;
        private TextView totalsum;
        private TextView warehousename;
        private TextView isauditname;
        private TextView makename;
        private LinearLayout wditem;
    }
}

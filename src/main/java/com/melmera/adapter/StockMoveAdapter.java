/*
 * Shows a list of StockMoveForm records as list rows. getView inflates the row layout once per new
 * row and keeps its child views in a ViewHold set as the row's tag. On every call it then refills
 * the texts, the alternating background and the red or green status marks. The listener from
 * setmOnClickListener goes on each row's piitem container, whose tag holds the row position, so
 * one shared listener can tell the rows apart.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.StockMoveForm;
import com.melmera.souz.R;

import java.util.List;

public class StockMoveAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row backgrounds as ARGB ints; position % 2 picks one, so rows 0 and 2 get the first and row
     * 1 gets the second.
     */
    int[] colors = new int[] { 0x3099CCCC, 0x30FFFFFF };
    private List<StockMoveForm> stockmoveform;
    private View.OnClickListener mOnClickListener;

    public StockMoveAdapter(Context context, List<StockMoveForm> stockmoveform) {
        this.context = context;
        this.stockmoveform = stockmoveform;
    }

    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return stockmoveform == null ? 0 : stockmoveform.size();
    }

    public Object getItem(int position) {
        return stockmoveform.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StockMoveForm stockmoveform = (StockMoveForm) getItem(position);
        ViewHold hold = new StockMoveAdapter.ViewHold();
        int color = colors[position % 2];
        // Recycled rows already carry their ViewHold as tag, so the findViewById lookups run only
        // for newly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.stockmoveview_item, null);
            hold.id = (TextView) convertView.findViewById(R.id.id);
            hold.outwarehousename = (TextView) convertView.findViewById(R.id.outwarehousename);
            hold.inwarehousename = (TextView) convertView.findViewById(R.id.inwarehousename);
            hold.isauditname = (TextView) convertView.findViewById(R.id.isauditname);
            hold.iscompletename = (TextView) convertView.findViewById(R.id.iscompletename);
            hold.makedate = (TextView) convertView.findViewById(R.id.makedate);
            hold.piitem = (LinearLayout) convertView.findViewById(R.id.piitem);
            convertView.setTag(hold);
        } else {
            hold = (StockMoveAdapter.ViewHold) convertView.getTag();
        }
        // Every field is reset here because a recycled row still shows the previous record's text,
        // marks and tag.
        convertView.setBackgroundColor(color);
        hold.id.setText(stockmoveform.id);
        hold.outwarehousename.setText(stockmoveform.outwarehousename);
        hold.inwarehousename.setText(stockmoveform.inwarehousename);
        hold.isauditname.setText(stockmoveform.isauditname);
        // isaudit must not be null; "0" gives the red mark and any other value gives green.
        if (stockmoveform.isaudit.equals("0")) {
            hold.isauditname.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.red_mark));
        } else {
            hold.isauditname.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.green_mark));
        }
        hold.iscompletename.setText(stockmoveform.iscompletename);
        if (stockmoveform.iscomplete.equals("0")) {
            hold.iscompletename.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.red_mark));
        } else {
            hold.iscompletename.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.green_mark));
        }
        hold.makedate.setText(stockmoveform.makedate);

        // A listener can read this Integer back as the position, e.g. 2 for the third row, and
        // pass it to getItem to reach the record.
        hold.piitem.setTag(Integer.valueOf(position));
        hold.piitem.setOnClickListener(mOnClickListener);
        return convertView;
    }

    /**
     * getView reads this field on each call, so rows bound before it is set keep the earlier
     * listener until they are bound again.
     */
    public void setmOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public class ViewHold {
        private TextView id;
        private TextView outwarehousename;
        private TextView inwarehousename;
        private TextView isauditname;
        private TextView iscompletename;
        private TextView makedate;
        private LinearLayout piitem;
    }
}

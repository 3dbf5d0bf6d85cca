/*
 * Shows Warehouses records as list rows of three text fields with alternating backgrounds. Child
 * views are looked up once per inflated row and cached in a ViewHold set as the row's tag, then
 * refilled on every getView call. Each row's warehouseitem container receives the listener from
 * setmOnClickListener plus its position as tag, so one listener serves all rows.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.Warehouses;
import com.melmera.souz.R;

import java.util.List;

public class WarehouseAdapter extends BaseAdapter {

    private Context context;
    /**
     * position % 2 alternates these ARGB colours, e.g. position 3 takes the second.
     */
    int[] colors = new int[] { 0x3099CCCC, 0x30FFFFFF };
    private List<Warehouses> warehouses;
    private View.OnClickListener mOnClickListener;

    public WarehouseAdapter(Context context, List<Warehouses> warehouses) {
        this.context = context;
        this.warehouses = warehouses;
    }

    public int getCount() {
        // A null list counts as no rows.
        return warehouses == null ? 0 : warehouses.size();
    }

    public Object getItem(int position) {
        return warehouses.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Warehouses warehouse = (Warehouses) getItem(position);
        ViewHold hold = new WarehouseAdapter.ViewHold();
        int color = colors[position % 2];
        // Recycled rows skip inflation and lookups by reading the ViewHold back from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.warehouseview_item, null);
            hold.warehouseid = (TextView) convertView.findViewById(R.id.warehouseid);
            hold.warehousename = (TextView) convertView.findViewById(R.id.warehousename);
            hold.warehouseaddr = (TextView) convertView.findViewById(R.id.warehouseaddr);
            hold.warehouseitem = (LinearLayout) convertView.findViewById(R.id.warehouseitem);
            convertView.setTag(hold);
        } else {
            hold = (WarehouseAdapter.ViewHold) convertView.getTag();
        }
        // These are reset on every call, since a recycled row keeps the previous record's content.
        convertView.setBackgroundColor(color);
        hold.warehouseid.setText(warehouse.warehouseid);
        hold.warehousename.setText(warehouse.warehousename);
        hold.warehouseaddr.setText(warehouse.warehouseaddr);
        // The tag is the Integer position, e.g. 4 for the fifth row, which the click listener can
        // read back.
        hold.warehouseitem.setTag(Integer.valueOf(position));
        hold.warehouseitem.setOnClickListener(mOnClickListener);
        return convertView;
    }

    public void setmOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public class ViewHold {
        private TextView warehouseid;
        private TextView warehousename;
        private TextView warehouseaddr;
        private LinearLayout warehouseitem;
    }
}

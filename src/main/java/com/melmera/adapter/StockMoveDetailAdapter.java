/*
 * Shows StockMoveDetails lines as list rows of six text fields and a delitem image, on alternating
 * backgrounds. Child views are looked up once per inflated row and cached in a ViewHold kept as
 * the row's tag. Each row's delitem image gets the shared listener from setmOnClickListener and
 * the row position as its tag, so that listener can read which line was tapped.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmera.form.StockMoveDetails;
import com.melmera.souz.R;

import java.util.List;

public class StockMoveDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * position % 2 picks between these ARGB colours: even rows take the first, odd rows the
     * second.
     */
    int[] colors = new int[] { 0x3099CCCC, 0x30FFFFFF };
    private List<StockMoveDetails> stockmovedetails;
    //删除关联所需添加的部分
    private View.OnClickListener mOnClickListener;

    public StockMoveDetailAdapter(Context context, List<StockMoveDetails> stockmovedetails) {
        this.context = context;
        this.stockmovedetails = stockmovedetails;
    }

    public int getCount() {
        // A null list reads as zero rows.
        return stockmovedetails == null ? 0 : stockmovedetails.size();
    }

    public Object getItem(int position) {
        return stockmovedetails.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they shift when a line is removed from the list.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StockMoveDetails stockmovedetail = (StockMoveDetails) getItem(position);
        ViewHold hold = new StockMoveDetailAdapter.ViewHold();
        int color = colors[position % 2];
        // New rows do the lookups once; recycled rows reuse the ViewHold from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.saleorderdetailview_item, null);
            hold.productid = (TextView) convertView.findViewById(R.id.productid);
            hold.productname = (TextView)convertView.findViewById(R.id.productname);
            hold.unitname = (TextView) convertView.findViewById(R.id.unitname);
            hold.unitprice = (TextView) convertView.findViewById(R.id.unitprice);
            hold.quantity = (TextView) convertView.findViewById(R.id.quantity);
            hold.subsum = (TextView) convertView.findViewById(R.id.subsum);
            hold.delitem = (ImageView) convertView.findViewById(R.id.delitem);
            convertView.setTag(hold);
        } else {
            hold = (StockMoveDetailAdapter.ViewHold) convertView.getTag();
        }
        // All values and the tag are set on every call, since a recycled row still shows the line
        // it last held.
        convertView.setBackgroundColor(color);
        hold.productid.setText(stockmovedetail.productid);
        hold.productname.setText(stockmovedetail.productname);
        hold.unitname.setText(stockmovedetail.unitname);
        hold.unitprice.setText(stockmovedetail.unitprice);
        hold.quantity.setText(stockmovedetail.quantity);
        hold.subsum.setText(stockmovedetail.subsum);

        hold.delitem.setTag(Integer.valueOf(position));	//相当于关联到stockmovedetail
        hold.delitem.setOnClickListener(mOnClickListener);
        return convertView;
    }

    public void setmOnClickListener(View.OnClickListener onClickListener) {
        // getView reads this field on each bind; rows bound earlier keep whatever listener was set
        // at that time.
        this.mOnClickListener = onClickListener;
    }

    public class ViewHold {
        private TextView productid;
        private TextView productname;
        private TextView unitname;
        private TextView unitprice;
        private TextView quantity;
        private TextView subsum;
        private ImageView delitem;
    }
}

/*
 * Shows WithdrawDetails lines as list rows with six text fields and a delitem image, on
 * alternating backgrounds. Child views are found once per inflated row and cached in a ViewHold
 * stored as the row's tag, then refilled on each getView call. The delitem image of every row gets
 * the shared listener from setmOnClickListener and the row position as tag, so that listener can
 * read which line was tapped.
 */
package com.melmera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmera.form.WithdrawDetails;
import com.melmera.souz.R;

import java.util.List;

public class WithdrawDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Even positions use the first ARGB colour, odd positions the second.
     */
    int[] colors = new int[] { 0x3099CCCC, 0x30FFFFFF };
    private List<WithdrawDetails> withdrawdetails;
    //删除关联所需添加的部分
    private View.OnClickListener mOnClickListener;

    public WithdrawDetailAdapter(Context context, List<WithdrawDetails> withdrawdetails) {
        this.context = context;
        this.withdrawdetails = withdrawdetails;
    }

    public int getCount() {
        // A null list is treated as empty.
        return withdrawdetails == null ? 0 : withdrawdetails.size();
    }

    public Object getItem(int position) {
        return withdrawdetails.get(position);
    }

    public long getItemId(int position) {
        // Positions double as ids, so ids shift when a line is removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WithdrawDetails withdrawdetail = (WithdrawDetails) getItem(position);
        WithdrawDetailAdapter.ViewHold hold = new WithdrawDetailAdapter.ViewHold();
        int color = colors[position % 2];
        // Only new rows do the lookups; a recycled row hands back its ViewHold through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.withdrawdetailview_item, null);
            hold.productid = (TextView) convertView.findViewById(R.id.productid);
            hold.productname = (TextView) convertView.findViewById(R.id.productname);
            hold.unitname = (TextView) convertView.findViewById(R.id.unitname);
            hold.unitprice = (TextView) convertView.findViewById(R.id.unitprice);
            hold.quantity = (TextView) convertView.findViewById(R.id.quantity);
            hold.subsum = (TextView) convertView.findViewById(R.id.subsum);
            hold.delitem = (ImageView) convertView.findViewById(R.id.delitem);
            convertView.setTag(hold);
        } else {
            hold = (WithdrawDetailAdapter.ViewHold) convertView.getTag();
        }
        // Every value and tag is reset, since a recycled row still holds the previous line.
        convertView.setBackgroundColor(color);
        hold.productid.setText(withdrawdetail.productid);
        hold.productname.setText(withdrawdetail.productname);
        hold.unitname.setText(withdrawdetail.unitname);
        hold.unitprice.setText(withdrawdetail.unitprice);
        hold.quantity.setText(withdrawdetail.quantity);
        hold.subsum.setText(withdrawdetail.subsum);

        hold.delitem.setTag(Integer.valueOf(position));	//相当于关联到withdrawdetail
        hold.delitem.setOnClickListener(mOnClickListener);
        return convertView;
    }

    public void setmOnClickListener(View.OnClickListener onClickListener) {
        // getView reads this on each bind, so rows bound before the call keep the earlier
        // listener.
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

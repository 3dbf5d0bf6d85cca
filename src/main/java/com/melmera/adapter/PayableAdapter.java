/*
 * Turns a list of PayableForm records into list rows showing bill number, name, payable and
 * already-paid sums, payment mode, close state and maker. Rows are inflated from payableview_item
 * only when no recycled view is offered; their child views are cached in a ViewHold kept as the
 * view's tag. Each getView call rebinds all text, sets the row's alternating shade and puts a red
 * or green mark behind the close-state label based on the isclose code. All rows share the
 * listener set through setmOnClickListener, and each row's piitem layout carries its position as a
 * tag.
 */
package com.melmera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.PayableForm;
import com.melmera.souz.R;

import java.util.List;

public class PayableAdapter  extends BaseAdapter {
	
	private Context context;
	private List<PayableForm> payableform;
	private View.OnClickListener mOnClickListener;
	int colors[] = new int[]{0x3099cccc, 0x30ffffff};

	public PayableAdapter(Context context, List<PayableForm> payableform) {
		this.context = context;
		this.payableform = payableform;
	}

	@Override
	public int getCount() {
		// Null list is shown as an empty list.
		return payableform == null ? 0: payableform.size();
	}

	@Override
	public Object getItem(int position) {
		return payableform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHold {
		private TextView billno;
		private TextView pname;
		private TextView payablesum;
		private TextView paymentmodename;
		private TextView alreadysum;
		private TextView isclosename;
		private TextView makename;
		private LinearLayout piitem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This local hides the list field of the same name, so within getView payableform means
		// the single record at this position.
		PayableForm payableform = (PayableForm) this.getItem(position);
		ViewHold viewHold = new ViewHold();
		
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.payableview_item, null);
			viewHold.billno=(TextView)convertView.findViewById(R.id.billno);
			viewHold.pname=(TextView)convertView.findViewById(R.id.pname);
			viewHold.payablesum=(TextView)convertView.findViewById(R.id.payablesum);
			viewHold.paymentmodename=(TextView)convertView.findViewById(R.id.paymentmodename);
			viewHold.alreadysum=(TextView)convertView.findViewById(R.id.alreadysum);
			viewHold.isclosename=(TextView)convertView.findViewById(R.id.isclosename);
			viewHold.makename=(TextView)convertView.findViewById(R.id.makename);
			viewHold.piitem=(LinearLayout)convertView.findViewById(R.id.piitem);
			convertView.setTag(viewHold);
		} else {
			viewHold=(ViewHold)convertView.getTag();
		}			
		convertView.setBackgroundColor(colors[position%2]);
		
		viewHold.billno.setText(payableform.billno);
		viewHold.pname.setText(payableform.pname);
		viewHold.payablesum.setText(payableform.payablesum);
		viewHold.paymentmodename.setText(payableform.paymentmodename);
		viewHold.alreadysum.setText(payableform.alreadysum);
		viewHold.isclosename.setText(payableform.isclosename);
		
		Drawable isclosedrawable;
		          
		// "0" gets a red mark, anything else a green one
		if (payableform.isclose.equals("0")) {
			isclosedrawable = context.getResources().getDrawable(R.drawable.red_mark);
		} 
		else {
			isclosedrawable = context.getResources().getDrawable(R.drawable.green_mark);
		}
		
		// The mark goes behind the label's text; both branches above assign it, so a recycled row
		// always shows the mark for its current record.
		viewHold.isclosename.setBackgroundDrawable(isclosedrawable);
		viewHold.makename.setText(payableform.makename);
		
		// The position tag lets the shared listener look up the tapped record with getItem.
		viewHold.piitem.setTag(position);
		viewHold.piitem.setOnClickListener(mOnClickListener);

		return convertView;
	}
	
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

}

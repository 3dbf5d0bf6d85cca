/*
 * Turns a list of AfficheForm records into list rows, inflating afficheview_item only when the
 * list has no view to recycle and caching its child views in a ViewHold kept as the view's tag.
 * Because a recycled view still shows its previous row, getView rebinds every field, the
 * background shade and the marker image on each call. All rows share one click listener set
 * through setmOnClickListener, and each row's afficheitem layout carries its position as a tag so
 * the listener can tell which record was tapped.
 */
package com.melmera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.form.AfficheForm;
import com.melmera.souz.R;

import java.util.List;

public class AfficheAdapter  extends BaseAdapter {
	
	private Context context;
	private List<AfficheForm> afficheform;
	private View.OnClickListener mOnClickListener;
	/**
	 * Two ARGB colours, both with alpha 0x30, chosen by position parity so rows alternate:
	 * positions 0 and 2 use the first, 1 and 3 the second.
	 */
	int colors[] = new int[]{0x30abdada, 0x30ffffff};

	
	public AfficheAdapter(Context context, List<AfficheForm> afficheform) {
		this.context = context;
		this.afficheform = afficheform;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return afficheform == null ? 0: afficheform.size();
	}

	@Override
	public Object getItem(int position) {
		return afficheform.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated, not on
	 * every rebind.
	 */
	public class ViewHold {
		private TextView id;
		private TextView affichetitle;
		private ImageView isbrowse;
		private TextView affichecontent;
		private TextView ponderancename;
		private TextView makedate;
		private LinearLayout afficheitem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AfficheForm affiche = (AfficheForm) this.getItem(position);
		ViewHold viewHold = new ViewHold();
		
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.afficheview_item, null);
			viewHold.id=(TextView)convertView.findViewById(R.id.id);
			viewHold.affichetitle=(TextView)convertView.findViewById(R.id.affichetitle);
			viewHold.isbrowse=(ImageView)convertView.findViewById(R.id.isbrowse);
			viewHold.affichecontent=(TextView)convertView.findViewById(R.id.affichecontent);
			viewHold.ponderancename=(TextView)convertView.findViewById(R.id.ponderancename);
			viewHold.makedate=(TextView)convertView.findViewById(R.id.makedate);
			viewHold.afficheitem=(LinearLayout)convertView.findViewById(R.id.afficheitem);
			convertView.setTag(viewHold);
		} else {
			viewHold=(ViewHold)convertView.getTag();
		}	
		convertView.setBackgroundColor(colors[position%2]);
		
		viewHold.id.setText(affiche.id);
		viewHold.affichetitle.setText(affiche.affichetitle);
		
		Drawable isbrowse;
		          
		// "0" shows the "new" marker, anything else a blank image
		if (affiche.isbrowse.equals("0")) {
			// Both branches assign a drawable, so a recycled row never keeps the marker of the row
			// it showed before.
			isbrowse = context.getResources().getDrawable(R.drawable.new_1);
		} 
		else {
			isbrowse = context.getResources().getDrawable(R.drawable.space);
		}
		
		viewHold.isbrowse.setImageDrawable(isbrowse);
		
		viewHold.affichecontent.setText(affiche.affichecontent);
		viewHold.ponderancename.setText(affiche.ponderancename);
		viewHold.makedate.setText(affiche.makedate);
		
		viewHold.afficheitem.setTag(position);
		viewHold.afficheitem.setOnClickListener(mOnClickListener);

		return convertView;
	}
	
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

}

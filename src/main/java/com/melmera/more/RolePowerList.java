/*
 * Lists the menu permissions stored in role_power for the role whose ID arrives in the intent
 * extras, as sent by RoleList. Tapping a row flips its checkbox and records the new state in the
 * adapter's static selection map. It then writes IsPower as '1' or '0' for that menu and role, and
 * stamps SynchroNO with the current time string on the role row as well. Each write opens and
 * closes its own database connection.
 */
package com.melmera.more;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.melmera.adapter.RolePowerAdapter;
import com.melmera.form.RolePowers;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;

public class RolePowerList extends Activity {

	private static final String FILE_NAME = "iSaleUserNamePwd";
    String dir = "/data/data/com.melmera.souz/databases";
	private ListView lv;
	private RolePowerAdapter rolepowerAdapter;
 	private ArrayList<RolePowers> list;

 	private String RoleID;

 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.role_power_list);
        // Requires a RoleID extra; the same value keys every later update.
        RoleID = getIntent().getExtras().getString("RoleID");
	    lv=(ListView) findViewById(R.id.lv);  
	    list=new ArrayList<RolePowers>(); 
	    // The list is filled before the adapter is built on it.
	    initDate(RoleID);  
	    rolepowerAdapter=new RolePowerAdapter(list,this);  
	    lv.setAdapter(rolepowerAdapter);  
	 
		Button goback = (Button)this.findViewById(R.id.goback);//----退出
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
	    long arg3) {
			// The row view's tag carries the adapter's ViewHolder, so the checkbox toggled here is
			// the one on screen; the map entry is keyed by list position.
			RolePowerAdapter.ViewHolder holder=(RolePowerAdapter.ViewHolder) arg1.getTag();   
            holder.cb.toggle();
            RolePowerAdapter.getIsSelected().put(position, holder.cb.isChecked()); 
            String ispdm = "0"; 
            if(holder.cb.isChecked()){
            	ispdm = "1";
            }else{
            	ispdm = "0";
            }
            updPopedom(list.get(position).menuname,ispdm);
            updRole(RoleID);
		  }
	    });	
    }	
	
	
	@SuppressWarnings("static-access")
	private void updPopedom(String MN,String ispdm){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null); 
	    // ispdm is only ever '0' or '1' from the click handler, so it is written into the SQL text
	    // while the other values are bound as parameters. Every role_power row with this menu name
	    // and role is updated.
	    String sql = "update role_power set IsPower='"+ispdm+"',SynchroNO=? where MenuName=? and RoleID=? ";
	    String[] parms = { DateUtil.getCurrentShortDateTimeString(),MN,RoleID};
		try{
		    db.execSQL(sql, parms);
	        Toast.makeText(this, "权限修改成功！请继续", Toast.LENGTH_LONG).show();
	    }catch (Exception e) {
			e.printStackTrace(); 
		}finally{
		    if (db != null){ 
		    	db.close(); 
	        } 
        }	
	}
	
	/**
	 * Stamps the parent role with the same kind of time string after each permission change.
	 */
	private void updRole(String roleid){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null); 
	    String sql = "update role set SynchroNO=? where ID=? ";
	    String[] parms = { DateUtil.getCurrentShortDateTimeString(),roleid };
		try{
		    db.execSQL(sql, parms);
	    }catch (Exception e) {
			e.printStackTrace(); 
		}finally{
		    if (db != null){ 
		    	db.close(); 
	        } 
       }	
	}
	
	
	@SuppressWarnings("static-access")
	private void initDate(String RoleID){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"+ "souz.db", null);

		String sql = "select * from role_power where RoleID=? order by id ";
		String[] param ={RoleID};
		Cursor c = null;
		try{
		    c = db.rawQuery(sql, param);
			if (c != null){
			while(c.moveToNext()){
				RolePowers cs = new RolePowers();
				cs.setMenuname(c.getString(c.getColumnIndex("MenuName")));
				cs.setIspower(c.getString(c.getColumnIndex("IsPower")));
				list.add(cs);
			 }
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null) {
        	  c.close();
			}
		if (db != null){
		  db.close();
		}
	   } 
    }
}

/*
 * Lets the user grant or revoke one user's access to each department. onCreate reads UserID and a
 * numeric Param from the intent, and initDate builds one DeptPowers entry per dept row, marked "1"
 * when a matching user_visit row exists; the list is then shown through DeptPowerAdapter. Each tap
 * toggles the row's checkbox, records the state in the adapter's selection map, inserts or deletes
 * the user_visit row through updPower, and then writeVisitDept rebuilds the user's comma-joined
 * department lists in users and returns them as the activity result. Every database step opens and
 * closes its own handle.
 */
package com.melmera.more;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.melmera.adapter.DeptPowerAdapter;
import com.melmera.form.Declare;
import com.melmera.form.DeptPowers;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;

public class DeptPowerList extends Activity {
	
	private ListView lv;
	private ArrayList<DeptPowers> list;
    private DeptPowerAdapter deptpowerAdapter;    
    String dir = "/data/data/com.melmera.souz/databases";
    /**
     * Result code passed to setResult. It is parsed from the "Param" string extra, so a missing or
     * non-numeric value makes onCreate throw NumberFormatException.
     */
    private Integer Param;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dept_power_list);
		
		Intent intent = getIntent();
		final String UserID = intent.getStringExtra("UserID");
		Param = Integer.valueOf(intent.getStringExtra("Param"));
		
		lv = (ListView) findViewById(R.id.listView1);        
        list = new ArrayList<DeptPowers>();
       
        // The list has to be filled here, before the adapter is created over it.
        initDate(UserID);
        //生成自定义的适配器
        deptpowerAdapter = new DeptPowerAdapter(list,this);
        //加入适配器
        lv.setAdapter(deptpowerAdapter);
        
        Button goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new Button.OnClickListener(){
		    public void onClick(View arg0) {
		         finish();
		    }
		});
		
        //为 listview 设定 item 点击监听器
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
               // The row view's tag holds the adapter's ViewHolder; toggling its checkbox gives
               // the new state, and that state decides the write below.
               DeptPowerAdapter.ViewHolder holder = (DeptPowerAdapter.ViewHolder) arg1.getTag();
               holder.cb.toggle();              
               // getIsSelected is called on the class itself, so the selection map is adapter-wide
               // state keyed by list position.
               DeptPowerAdapter.getIsSelected().put(position, holder.cb.isChecked());
               
               String ispdm = "0";
               if(holder.cb.isChecked())
            	   ispdm = "1";
               
               // ispdm "1" grants access and "0" revokes it; writeVisitDept has to follow so that
               // the users row and the result show the change.
               updPower(list.get(position).id,list.get(position).deptname,UserID,ispdm); 
               
               writeVisitDept(UserID);
          }
      });
		
	} 
	
	
	 /**
	  * For a checked row, inserts a user_visit row with the current Declare.organid and a new
	  * SynchroNO date-time stamp. For an unchecked row, deletes every user_visit row for this user
	  * and department. Errors are printed and otherwise ignored.
	  */
	 private void updPower(String deptid,String deptname,String UserID,String ispdm) {
	        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
	        String sql = "";	
	        String[] parms ;
	        if (ispdm.equals("1")) {  
    			
				sql = "insert into user_visit(UserID,VisitDept,VisitDeptName,OrganID,SynchroNO) values(?,?,?,?,?)";	
				parms = new String[]{UserID,deptid,deptname,Declare.organid,DateUtil.getCurrentShortDateTimeString()};
    			
			}		        
	        else
	        {
	        	sql = "delete from user_visit where UserID=? and VisitDept=? ";
	        	parms = new String[]{UserID,deptid}; 
	        	
	        	System.out.println("UserID="+UserID);
	        	System.out.println("deptid="+deptid);
	        }
	        
	        try {  			
				db.execSQL(sql,parms);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
	    }    
	    
	    /**
	     * Joins all user_visit rows for the user into two parallel comma-separated strings, writes
	     * them to users and sets them as the result data. Example: rows with VisitDept 3 and 7
	     * build "3,7,", which is trimmed to "3,7"; with no rows both strings stay empty and are
	     * written that way.
	     */
	    private void writeVisitDept(String UserID) {
	        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
	        String sql = "select * from user_visit where UserID=? ";	        
	        String[] params = { UserID };
	        Cursor c = null;
	        
	        try {  
	        	c = db.rawQuery(sql,params);
	        	String strVisitDept = "";
	        	String strVisitDeptName = "";
	        	if(c!=null)
	            {   
	        		while (c.moveToNext()) { 	        				        				 
		                strVisitDept = strVisitDept + c.getString(c.getColumnIndex("VisitDept")) + ",";
		                strVisitDeptName = strVisitDeptName + c.getString(c.getColumnIndex("VisitDeptName")) + ",";
		            } 
	            }		     
	        	
	        	// Trims only when something was appended, since substring on an empty string would
	        	// be asked for length -1.
	        	if(strVisitDept.length()>0){
	        		strVisitDept = strVisitDept.substring(0, strVisitDept.length()-1);
	        		strVisitDeptName = strVisitDeptName.substring(0, strVisitDeptName.length()-1);
	        	}	        	
	        	
	        	String sql1 = "update users set VisitDept=?,VisitDeptName=? where UserID=? ";	        
		        String[] params1 = { strVisitDept,strVisitDeptName,UserID };
		        db.execSQL(sql1,params1);	        	
		        	     
		        //将数据传递到前台
		        Intent data = new Intent();
				data.putExtra("VisitDept", strVisitDept);
				data.putExtra("VisitDeptName", strVisitDeptName);
				// Param is the result code instead of RESULT_OK, so the caller gets back whatever
				// code it passed in.
				this.setResult(Param, data);	
		        
		        Toast.makeText(this, "部门权限修改成功！请继续", Toast.LENGTH_LONG).show();
		        
	        } catch (Exception localException) {
	            localException.printStackTrace();
	        } finally {
	            if (c != null)
	                c.close();
	            if (db != null)
	              db.close();
	        }
	    }
	
	/**
	 * For each dept row, in ID order, runs a second query on user_visit; any matching row marks
	 * the entry "1", and no match leaves it "0".
	 */
	private void initDate(String UserID){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
        String sql = "select * from dept order by ID ";
        String sql1 = "select * from user_visit where UserID=? and VisitDept=? ";
        
        Cursor c = null;
        Cursor cc = null;
        try {  
        	c = db.rawQuery(sql,null);
            if(c!=null)
            {   
            	while (c.moveToNext()) {	            		
                    DeptPowers cs = new DeptPowers();
                    
                    cs.setId(c.getString(c.getColumnIndex("ID")));
                    cs.setDeptname(c.getString(c.getColumnIndex("DeptName"))); 
                    
                    String ispower = "0";
                    String[] param1 = { UserID,c.getString(c.getColumnIndex("ID")) };
                    cc = db.rawQuery(sql1,param1);
                    if(cc.getCount()>0)
                    	ispower = "1";                
                    
                    cs.setIspower(ispower);                                        
                    list.add(cs);
            	} 
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if (c != null)
        		c.close();
        	if (cc != null)
        		cc.close();
            if (db != null)
            	db.close();
        }
	}
}

/*
 * Collects a new user's details on a form and registers that user on the remote server. Picker
 * screens launched for department, leader, warehouse and role return their choice to
 * onActivityResult, which writes each id/name pair into TextViews, telling replies apart by result
 * code. The save button checks the required fields on the UI thread, disables itself and runs
 * NetRegist on a worker thread. NetRegist reads every field, looks up Empower in the local organ
 * table, posts a JSON body to /addUserServlet, and on a non-empty reply opens AddUserResult. The
 * worker always restores the button afterwards.
 */
package com.melmera.more;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.SelectDept;
import com.melmera.comm.SelectRole;
import com.melmera.comm.SelectUsers;
import com.melmera.comm.SelectWarehouse;
import com.melmera.form.Declare;
import com.melmera.souz.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class UsersAdd extends Activity{

	Button goback;
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * NetRegist overwrites these fields from the form just before it builds the request; the
	 * same-named locals in onCreate shadow them.
	 */
	String loginname ="";
	String password ="";
	String realname = "";
	String mobile = "";
	String officetel = "";
	String email = "";
	String makedeptid = "";
	String makedeptname = "";
	String superuserid = "";
	String superusername = "";
	String dwarehouseid = "";
	String dwarehousename = "";
	String roleid = "";
	String rolename = "";
	/**
	 * Starts as "0"; NetRegist sets it again from the radio buttons on every submit.
	 */
	String approvepower = "0";
	String empower = "";
	String organid = "";
	String organname = "";
	/**
	 * Holds the first line of the server's reply to the latest submit.
	 */
	String line = "";
	private String httpUrl;
	Button add_save;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.users_add);
		goback = (Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Back opens UsersList explicitly and then finishes, instead of only closing this
				// screen.
				Intent it = new Intent();
				it.setClass(UsersAdd.this, UsersList.class);
				UsersAdd.this.startActivity(it);
				UsersAdd.this.finish();
			}
			});
		
//所属部门		
		RelativeLayout select_dept = (RelativeLayout)findViewById(R.id.select_dept);
		select_dept.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(UsersAdd.this,SelectDept.class);
				// The pickers are started with request code 1 or 0, but onActivityResult tells
				// their replies apart only by result code.
				UsersAdd.this.startActivityForResult(intent,1);
			}
			});
//直属领导		
		RelativeLayout select_superuser = (RelativeLayout)findViewById(R.id.select_superuser);
		select_superuser.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(UsersAdd.this,SelectUsers.class);
				UsersAdd.this.startActivityForResult(intent,1);
			}
			});
//默认仓库
		RelativeLayout select_dwarehouse = (RelativeLayout)findViewById(R.id.select_dwarehouse);
		select_dwarehouse.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				// This Param value is the same number as the result code 90 that onActivityResult
				// handles for a warehouse reply.
				intent.putExtra("Param","90"); 
				intent.setClass(UsersAdd.this,SelectWarehouse.class);
				UsersAdd.this.startActivityForResult(intent, 0);				
			}
		});
//所属角色

		RelativeLayout select_role = (RelativeLayout)findViewById(R.id.select_role);
		select_role.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				// Likewise, 94 is the result code handled for a role reply.
				intent.putExtra("Param", "94");
				intent.setClass(UsersAdd.this,SelectRole.class);
				UsersAdd.this.startActivityForResult(intent, 0);
			}
		});	
		
		final EditText loginname = (EditText)findViewById(R.id.loginname);//注册账号
		final EditText password = (EditText)findViewById(R.id.password);//注册密码
		final EditText realname = (EditText)findViewById(R.id.realname);//真实姓名
		TextView makedeptid = (TextView)findViewById(R.id.makedeptid);//所属部门
		TextView superuserid = (TextView)findViewById(R.id.superuserid);//直属领导
		TextView roleid = (TextView)findViewById(R.id.roleid);//所属角色
		
    	add_save = (Button)findViewById(R.id.add_save);
    	add_save.setOnClickListener(new View.OnClickListener(){
    		public void onClick(final View v){
    			// Checks run in order and only the first failing one shows a toast; the network
    			// call starts only when every check passes.
    			if(loginname.getText().toString().equals("")||loginname.getText().toString() == null){
    				Toast.makeText(UsersAdd.this,"账号不能为空！", Toast.LENGTH_LONG).show();
    			}else
    				if(password.getText().toString().equals("") || password.getText().toString() == null){
    					Toast.makeText(UsersAdd.this,"密码不能为空！", Toast.LENGTH_LONG).show();
    				}else
    				if(realname.getText().toString().equals("") || realname.getText().toString() == null){
    					Toast.makeText(UsersAdd.this, "真实姓名不能为空！", Toast.LENGTH_LONG).show();
    				}else
    				if(makedeptid.getText().toString().equals("") || makedeptid.getText().toString() == null){
    					Toast.makeText(UsersAdd.this, "部门不能为空！", Toast.LENGTH_LONG).show();
    				}else
    				if(superuserid.getText().toString().equals("0") || superuserid.getText().toString().equals("")){
    					Toast.makeText(UsersAdd.this, "直属领导不能为空！", Toast.LENGTH_LONG).show();
    				}else    					
    				if(roleid.getText().toString().length()<=0){
    					Toast.makeText(UsersAdd.this, "角色权限不能为空！", Toast.LENGTH_LONG).show();
    				}else {
			        	 try {
			        		 
			        		 // The current caption is saved so the worker's finally block can put
			        		 // it back after the call.
			        		 final CharSequence label = add_save.getText();
			        		 Thread t = new Thread() {
			                     public void run() {
			                     	 try {
										NetRegist();
									} catch (Exception e) {											
										e.printStackTrace();
									} finally {
										// Posted from finally, so the button returns to its
										// original state even when NetRegist throws.
										runOnUiThread(new Runnable() {
											public void run() {
												add_save.setEnabled(true);
												add_save.setText(label);
											}
										});
									}
			                     };
			                 };            
			                 t.start();
							// The thread starts first, but the restore runnable it posts runs on
							// the UI thread only after this click handler returns. Disabling here
							// is therefore never undone early.
							add_save.setEnabled(false);
							add_save.setText("正在提交数据...");
						} catch (Exception e) {
							
							e.printStackTrace();
						}
			         }		                	        
	        }     		        	
    	});   
	}
		
	/**
	 * Reads the Empower column of the first organ row whose organid equals Declare.organid. It
	 * returns an empty string when no row matches or the query throws.
	 */
	public String getEmpower(){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		String sql = "select * from organ where organid=?";
		String[] params = new String[]{Declare.organid};
		String empower = "";
		try {
			Cursor c = db.rawQuery(sql, params);
			//如果有记录，结果总数大于0
			if(c.getCount()>0){
				//读取第一条记录的Empower字段
				if (c.moveToFirst()){
					empower = c.getString(c.getColumnIndex("Empower"));
				}
			}
		} catch (Exception e) {
			
		}
		return empower;		
	}
	
	/**
	 * Runs on the worker thread started by the save button: it copies every form field into the
	 * instance fields, builds the body, posts it and handles the reply. Failures inside the
	 * request block are caught and reported by toast here, so the caller's catch sees only earlier
	 * errors.
	 */
	public  void NetRegist() throws Exception{
		final EditText Eloginname = (EditText)findViewById(R.id.loginname);//注册账号
		final EditText Epassword = (EditText)findViewById(R.id.password);//注册密码
		final EditText Erealname = (EditText)findViewById(R.id.realname);//真实姓名
		final EditText Emobile = (EditText)findViewById(R.id.mobile);//手机号码
		final EditText Eofficetel = (EditText)findViewById(R.id.officetel);//办公电话
		final EditText Eemail = (EditText)findViewById(R.id.email);//电子邮箱
		final TextView Emakedeptid = (TextView)findViewById(R.id.makedeptid);//所属部门
		final TextView Emakedeptname = (TextView)findViewById(R.id.makedeptname);//所属部门名称
		final TextView Esuperuserid = (TextView)findViewById(R.id.superuserid);//直属领导
		final TextView Esuperusername = (TextView)findViewById(R.id.superusername);//直属领导名称
		final TextView Edwarehouseid = (TextView)findViewById(R.id.dwarehouseid);//默认仓库
		final TextView Edwarehousename = (TextView)findViewById(R.id.dwarehousename);//默认仓库名称
		final TextView Eroleid = (TextView)findViewById(R.id.roleid);//所属角色
		final TextView Erolename = (TextView)findViewById(R.id.rolename);//所属角色名称
		final RadioButton Enopower = (RadioButton) findViewById(R.id.nopower);
		final RadioButton Ehaspower = (RadioButton) findViewById(R.id.haspower);
		// The server base URL is read from resources on each submit.
		httpUrl = getString(R.string.httpUrl);
		loginname = Eloginname.getText().toString();
		password = Epassword.getText().toString();
		realname = Erealname.getText().toString();
		mobile = Emobile.getText().toString();
		officetel = Eofficetel.getText().toString();
		email = Eemail.getText().toString();
		makedeptid = Emakedeptid.getText().toString();
		makedeptname = Emakedeptname.getText().toString();
		superuserid = Esuperuserid.getText().toString();
		superusername = Esuperusername.getText().toString();
		dwarehouseid = Edwarehouseid.getText().toString();
		dwarehousename = Edwarehousename.getText().toString();
		roleid = Eroleid.getText().toString();
		rolename = Erolename.getText().toString();
		// Organization id and name come from Declare, not from the form.
		organid = Declare.organid;
		organname = Declare.organname;
		empower = getEmpower();
		
		//是否审批权限
		Enopower.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				approvepower = "0";
			}
		});
		Ehaspower.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				approvepower = "1";
			}
		});
		// The value sent is the haspower button's checked state at submit time: "1" when checked,
		// "0" otherwise.
		approvepower = Ehaspower.isChecked() ? "1" : "0";
							
		JSONObject obj = new JSONObject();
		try {
			obj.put("LoginName", loginname);
			obj.put("Password", password);
			obj.put("RealName", realname);
			obj.put("Mobile", mobile);
			obj.put("OfficeTel", officetel);
			obj.put("Email", email);
			obj.put("MakeDeptID", makedeptid);
			obj.put("MakeDeptName", makedeptname);
			obj.put("SuperuserID", superuserid);
			obj.put("SuperuserName", superusername);
			obj.put("DWarehouseID", dwarehouseid);
			obj.put("DWarehouseName", dwarehousename);
			obj.put("RoleID", roleid);
			obj.put("RoleName", rolename);
			obj.put("ApprovePower", approvepower);
			obj.put("OrganID", organid);
			obj.put("OrganName", organname);
			obj.put("Empower", empower);
			// The user object is wrapped as {"objuo": {...}} and sent as the single form field
			// objUO, URL-encoded as UTF-8.
			String objUO = "{\"objuo\":"+obj.toString()+"}";
		
			
			final HttpPost httpPost = new HttpPost(httpUrl + "/addUserServlet");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("objUO", objUO));
			httpPost.setEntity(new  UrlEncodedFormEntity(nameValuePair,"utf-8"));
			final HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Connecting may take up to 5000 ms and each read up to 7000 ms; a timeout throws into
			// the catch below, which shows a toast.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);//连接超时
			HttpConnectionParams.setSoTimeout(httpParams, 7000);//读取超时
			final HttpResponse httpResponse = client.execute(httpPost);		
			final HttpEntity entity = httpResponse.getEntity();
			// With no entity nothing is shown, and the caller's finally just restores the button.
			if(null != entity){
				final BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
				// Only the first line of the reply is read; any later lines are ignored.
				line = reader.readLine();
				// A non-empty line goes to AddUserResult as the extra "Line" and this form closes;
				// a null or empty line is treated as a network failure.
				if(null != line && !line.equals("")){
					Intent it = new Intent();
					it.putExtra("Line", line);
					it.setClass(this, AddUserResult.class);
					startActivity(it);
					finish();
					}else{
						//在后台线程中运行，提示须交给UI线程显示
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(UsersAdd.this, "网络不通，请开启网络后再试。",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
					reader.close();
				}	
				
		} catch (Exception e) {
			
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(UsersAdd.this, "网络不通，请请检查网络状况。",
							Toast.LENGTH_SHORT).show();
				}
			});

			e.printStackTrace();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on result code alone, and each code fills one id/name pair. For example, the
		// role picker returning 94 with extras ID and RoleName fills roleid and rolename. Any
		// other code, such as a cancelled picker, leaves the form unchanged.
		if (10 == resultCode) { // 表示返回的是查询到的直属领导
			String UserID = data.getExtras().getString("UserID");
			String RealName = data.getExtras().getString("RealName");
			
			TextView superuserid = (TextView) findViewById(R.id.superuserid);
			superuserid.setText(UserID);
			
			TextView superusername = (TextView) findViewById(R.id.superusername);
			superusername.setText(RealName);
		}
		
		if (15 == resultCode) { // 表示返回的是查询到的所属部门
			// Department and role replies both carry their id under the key "ID".
			String ID = data.getExtras().getString("ID");
			String DeptName = data.getExtras().getString("DeptName");
			
			TextView makedeptid = (TextView) findViewById(R.id.makedeptid);
			makedeptid.setText(ID);
			
			TextView makedeptname = (TextView) findViewById(R.id.makedeptname);
			makedeptname.setText(DeptName);
		}
		if (90 == resultCode) { // 表示返回的是查询到的默认仓库
			String WarehouseID = data.getExtras().getString("WarehouseID");
			String WarehouseName = data.getExtras().getString("WarehouseName");
			
			TextView dwarehouseid = (TextView) findViewById(R.id.dwarehouseid);
			dwarehouseid.setText(WarehouseID);
			
			TextView dwarehousename = (TextView) findViewById(R.id.dwarehousename);
			dwarehousename.setText(WarehouseName);
		}
		if (94 == resultCode) { // 表示返回的是查询到的所属角色
			String RoleID = data.getExtras().getString("ID");
			String RoleName = data.getExtras().getString("RoleName");
			
			TextView roleid = (TextView) findViewById(R.id.roleid);
			roleid.setText(RoleID);
			
			TextView rolename = (TextView) findViewById(R.id.rolename);
			rolename.setText(RoleName);
		}
		// Passed to the superclass after the form has been updated, whatever the code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

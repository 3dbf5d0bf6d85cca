/*
 * Edits one row of the users table in the local souz.db, picked by the UserID extra the activity
 * is started with. getUser fills the form from that row. The picker rows launch other activities,
 * and onActivityResult writes their replies back into the id and name views. The save, start/stop
 * and delete buttons write the form back with SQL. After a successful save or status change, if a
 * network is available, a background thread calls SynchorOperation to push data through
 * HttpDataService using stored login values. The approvepower field is shared by getUser, the two
 * radio buttons and both update statements.
 */
package com.melmera.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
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
import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

/**
 * Each database method opens the database by path, runs its statements and closes it in a finally
 * block, so no connection is kept between calls.
 */
public class UsersEdit extends Activity {
	Button add_save;
	Button goback;
	/**
	 * Assigned both here and in onCreate; getUser runs first and sets its label and background
	 * from the loaded Status.
	 */
	Button startorstop;
	/**
	 * Holds the last delete-confirmation dialog; each click on the delete button builds a new one.
	 */
	private Dialog noticeDialog;

	/**
	 * Directory joined with "/souz.db" by getUser, delUser and both button handlers, so they all
	 * open the same database file.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * Name of the private SharedPreferences file that SynchorOperation reads the "username",
	 * "password" and "organid" values from.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";

	/**
	 * This value goes to ApprovePower on save. getUser sets it from the stored row, and a click on
	 * one of the two radio buttons changes it; setChecked does not fire these click listeners.
	 */
	private String approvepower = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.users_edit);

		// getExtras is used without a null check, so the activity must be started with a UserID
		// extra; that id keys every query, update and delete below.
		Bundle bundle = getIntent().getExtras();
		final String UserID = bundle.getString("UserID");

		// Runs after setContentView because it looks up the form views, and fills them before any
		// listener is attached.
		getUser(UserID);

		// Returns by starting a fresh UsersList rather than only finishing.
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(UsersEdit.this, UsersList.class);
				startActivity(it);
				finish();
			}
		});

		// The department and superior pickers get no Param extra; onActivityResult recognises
		// their replies by result codes 15 and 10.
		RelativeLayout select_dept = (RelativeLayout) findViewById(R.id.select_dept);
		select_dept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UsersEdit.this, SelectDept.class);
				startActivityForResult(intent, 1);
			}
		});

		RelativeLayout select_superuser = (RelativeLayout) findViewById(R.id.select_superuser);
		select_superuser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UsersEdit.this, SelectUsers.class);
				startActivityForResult(intent, 1);
			}
		});

		RelativeLayout select_dwarehouse = (RelativeLayout) findViewById(R.id.select_dwarehouse);
		select_dwarehouse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The Param value equals the result code that onActivityResult checks for this
				// picker's reply: 90 here, 94 for roles and 73 for department power.
				intent.putExtra("Param", "90");
				intent.setClass(UsersEdit.this, SelectWarehouse.class);
				startActivityForResult(intent, 0);
			}
		});

		RelativeLayout select_role = (RelativeLayout) findViewById(R.id.select_role);
		select_role.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Param", "94");
				intent.setClass(UsersEdit.this, SelectRole.class);
				startActivityForResult(intent, 0);
			}
		});

		RelativeLayout select_dept_power = (RelativeLayout) findViewById(R.id.select_dept_power);
		select_dept_power.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Param", "73");
				// DeptPowerList is also given the user id, unlike the other pickers.
				intent.putExtra("UserID", UserID);
				intent.setClass(UsersEdit.this, DeptPowerList.class);
				startActivityForResult(intent, 0);
			}
		});

		// These finals are captured by the click listeners below and read at click time, so they
		// see values set by getUser and onActivityResult.
		final TextView userid = (TextView) findViewById(R.id.userid);
		final EditText loginname = (EditText) findViewById(R.id.loginname);
		final EditText realname = (EditText) findViewById(R.id.realname);
		final EditText mobile = (EditText) findViewById(R.id.mobile);
		final EditText officetel = (EditText) findViewById(R.id.officetel);
		final EditText email = (EditText) findViewById(R.id.email);
		final EditText validate = (EditText) findViewById(R.id.validate);
		final TextView makedeptid = (TextView) findViewById(R.id.makedeptid);
		final TextView makedeptname = (TextView) findViewById(R.id.makedeptname);
		final TextView superuserid = (TextView) findViewById(R.id.superuserid);
		final TextView superusername = (TextView) findViewById(R.id.superusername);
		final TextView dwarehouseid = (TextView) findViewById(R.id.dwarehouseid);
		final TextView dwarehousename = (TextView) findViewById(R.id.dwarehousename);
		final TextView status = (TextView) findViewById(R.id.status);
		final EditText statusname = (EditText) findViewById(R.id.statusname);
		final TextView roleid = (TextView) findViewById(R.id.roleid);
		final TextView rolename = (TextView) findViewById(R.id.rolename);

		final RadioButton nopower = (RadioButton) findViewById(R.id.nopower);
		final RadioButton haspower = (RadioButton) findViewById(R.id.haspower);

		nopower.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				approvepower = "0";
			}
		});
		haspower.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				approvepower = "1";
			}
		});

		add_save = (Button) findViewById(R.id.add_save);
		add_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order and stop at the first failure with a toast: real name,
				// department, then superior, where "0" counts as unset as well as an empty string.
				// Role is checked last, inside the else branch.
				if (realname.getText().toString().equals("")
						|| realname.getText().toString() == null) {
					Toast.makeText(UsersEdit.this, "真实姓名不能为空！", Toast.LENGTH_LONG)
							.show();
				} else if (makedeptid.getText().toString().equals("")
						|| makedeptid.getText().toString() == null) {
					Toast.makeText(UsersEdit.this, "部门不能为空！", Toast.LENGTH_LONG)
							.show();
				} else if (superuserid.getText().toString().equals("0")
						|| superuserid.getText().toString().equals("")) {
					Toast.makeText(UsersEdit.this, "直属领导不能为空！", Toast.LENGTH_LONG)
							.show();
				} else {
					if (roleid.getText().toString().length() > 0) {
						SQLiteDatabase db = null;
						// Opened only once every check has passed; the finally block closes it on
						// both success and error.
						db = SQLiteDatabase.openOrCreateDatabase(dir
								+ "/souz.db", null);
						try {

							// Writes the editable fields plus approvepower and a fresh SynchroNO
							// timestamp; LoginName, ValiDate, Status and the visit-department
							// values are not part of this statement.
							String sql = "update users set RealName=?,"
									+ "Mobile=?,OfficeTel=?,Email=?,"
									+ "MakeDeptID=?,MakeDeptName=?,SuperUserID=?,SuperUserName=?,"
									+ "DWarehouseID=?,DWarehouseName=?,RoleID=?,RoleName=?,ApprovePower=?,SynchroNO=? where UserID=? ";
							String[] parms = { realname.getText().toString(),
									mobile.getText().toString(),
									officetel.getText().toString(),
									email.getText().toString(),
									makedeptid.getText().toString(),
									makedeptname.getText().toString(),
									superuserid.getText().toString(),
									superusername.getText().toString(),
									dwarehouseid.getText().toString(),
									dwarehousename.getText().toString(),
									roleid.getText().toString(),
									rolename.getText().toString(),
									approvepower,
									DateUtil.getCurrentShortDateTimeString(),
									UserID };
							// If execSQL throws, the catch only prints the trace, so the toast,
							// the sync and finish are skipped and the form stays open.
							db.execSQL(sql, parms);
							Toast.makeText(UsersEdit.this, "操作完成！请继续",
									Toast.LENGTH_LONG).show();
							// The sync runs on a plain thread because it makes network calls; it
							// is started before finish, and finishing the activity does not stop
							// it.
							if (isNetworkConnected(getApplicationContext())) {
								Thread t = new Thread() {
									public void run() {
										SynchorOperation();
									}
								};
								t.start();
							}
							finish();

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (db != null) {
								db.close();
							}
						}
					} else {
						Toast.makeText(UsersEdit.this, "角色权限不能为空！",
								Toast.LENGTH_LONG).show();
					}
				}

			}
		});

		startorstop = (Button) findViewById(R.id.startorstop);
		startorstop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Same checks as save, except that real name is not checked and a role id of "0"
				// is rejected as well as an empty one.
				if (makedeptid.getText().toString().equals("")
						|| makedeptid.getText().toString() == null) {
					Toast.makeText(UsersEdit.this, "请选择部门！", Toast.LENGTH_LONG)
							.show();
				} else if (superuserid.getText().toString().equals("0")
						|| superuserid.getText().toString().equals("")) {
					Toast.makeText(UsersEdit.this, "请选择上级领导！", Toast.LENGTH_LONG)
							.show();
				} else if (roleid.getText().toString().equals("0")
						|| roleid.getText().toString().equals("")) {
					Toast.makeText(UsersEdit.this, "角色权限不能为空！", Toast.LENGTH_LONG)
							.show();
				} else {
					// Example: a loaded Status of "0" gives tochange "1" with name 可用, and "1"
					// gives "0" with 停用; any other value leaves both empty, and they are written
					// that way.
					String flag = status.getText().toString();
					String tochange = "";
					String tochangename = "";

					// toggle the user's status between enabled and disabled
					if (flag.equals("0")) {
						tochange = "1";
						tochangename = "可用";
					} else if (flag.equals("1")) {
						tochange = "0";
						tochangename = "停用";
					}

					SQLiteDatabase db = null;
					db = SQLiteDatabase
							.openOrCreateDatabase(dir + "/souz.db", null);
					try {

						// First writes the form exactly as the save button does, so edits made
						// before toggling are kept.
						String sql1 = "update users set RealName=?,Mobile=?,"
								+ "OfficeTel=?,Email=?,MakeDeptID=?,MakeDeptName=?,SuperUserID=?,SuperUserName=?,"
								+ "DWarehouseID=?,DWarehouseName=?,RoleID=?,RoleName=?,ApprovePower=?,SynchroNO=? where UserID=? ";
						String[] parms1 = { realname.getText().toString(),
								mobile.getText().toString(),
								officetel.getText().toString(),
								email.getText().toString(),
								makedeptid.getText().toString(),
								makedeptname.getText().toString(),
								superuserid.getText().toString(),
								superusername.getText().toString(),
								dwarehouseid.getText().toString(),
								dwarehousename.getText().toString(),
								roleid.getText().toString(),
								rolename.getText().toString(), approvepower,
								DateUtil.getCurrentShortDateTimeString(),
								UserID };
						db.execSQL(sql1, parms1);

						// The status goes in a second, separate statement, so if this one throws
						// the first update stays written. The column is spelled Statusname here
						// and StatusName in getUser; SQLite ignores case in column names, so both
						// refer to one column.
						sql1 = "update users set Status=?,Statusname=?,SynchroNO=? where UserID=? ";
						parms1 = new String[] {
								tochange,
								tochangename,
								DateUtil.getCurrentShortDateTimeString(),
										UserID };
								db.execSQL(sql1, parms1);

								Toast.makeText(UsersEdit.this, "操作完成！请继续",
										Toast.LENGTH_LONG).show();
								// As with save, the sync starts only when a network is reported
								// available, and finish follows either way.
								if (isNetworkConnected(getApplicationContext())) {
									Thread t = new Thread() {
										public void run() {
											SynchorOperation();
										}
									};
									t.start();
								}
								finish();

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (db != null) {
									db.close();
								}
							}
						}
					}
					
		});

		final Button deluser = (Button) findViewById(R.id.deluser);
		deluser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion waits for the positive button; the negative button only dismisses.
				AlertDialog.Builder builder = new AlertDialog.Builder(UsersEdit.this);
				builder.setTitle("删除用户");

				builder.setMessage("你确定要删除此用户吗？");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Dismissed first; delUser then deletes the row and navigates away
								// itself.
								delUser(UserID);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				noticeDialog = builder.create();
				noticeDialog.show();

			}
		});

	}

	/**
	 * Deletes every users row with this id, then opens UsersList and finishes; on an exception
	 * only the trace is printed and the screen stays.
	 */
	public void delUser(String UserID) {
		SQLiteDatabase db = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		try {
			String sql = "delete from users where UserID=? ";
			String[] parms = { UserID };
			db.execSQL(sql, parms);
			Toast.makeText(UsersEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
			Intent it = new Intent();
			it.setClass(UsersEdit.this, UsersList.class);
			startActivity(it);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Loads the user's row into the form views and sets approvepower and the start/stop button
	 * from it. The loop visits every matching row, so with duplicates the last row's values
	 * remain; with no match the views keep their layout defaults and approvepower stays "0".
	 */
	public void getUser(String UserID) {
		SQLiteDatabase db = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		String sql = "select * from users where UserID=? ";
		String[] parms = { UserID };
		Cursor c = null;
		try {
			c = db.rawQuery(sql, parms);
			if (c.moveToFirst()) {
				do {

					final TextView userid = (TextView) findViewById(R.id.userid);
					userid.setText(c.getString(c.getColumnIndex("UserID")));

					final EditText loginname = (EditText) findViewById(R.id.loginname);
					loginname.setText(c.getString(c.getColumnIndex("LoginName")));

					final EditText realname = (EditText) findViewById(R.id.realname);
					realname.setText(c.getString(c.getColumnIndex("RealName")));

					final EditText mobile = (EditText) findViewById(R.id.mobile);
					mobile.setText(c.getString(c.getColumnIndex("Mobile")));

					final EditText officetel = (EditText) findViewById(R.id.officetel);
					officetel.setText(c.getString(c.getColumnIndex("OfficeTel")));

					final EditText email = (EditText) findViewById(R.id.email);
					email.setText(c.getString(c.getColumnIndex("Email")));

					final EditText validate = (EditText) findViewById(R.id.validate);
					validate.setText(c.getString(c.getColumnIndex("ValiDate")));

					final TextView makedeptid = (TextView) findViewById(R.id.makedeptid);
					makedeptid.setText(c.getString(c.getColumnIndex("MakeDeptID")));

					final TextView makedeptname = (TextView) findViewById(R.id.makedeptname);
					makedeptname.setText(c.getString(c.getColumnIndex("MakeDeptName")));

					final TextView superuserid = (TextView) findViewById(R.id.superuserid);
					superuserid.setText(c.getString(c.getColumnIndex("SuperUserID")));

					final TextView superusername = (TextView) findViewById(R.id.superusername);
					superusername.setText(c.getString(c.getColumnIndex("SuperUserName")));

					final TextView dwarehouseid = (TextView) findViewById(R.id.dwarehouseid);
					dwarehouseid.setText(c.getString(c.getColumnIndex("DWarehouseID")));

					final TextView dwarehousename = (TextView) findViewById(R.id.dwarehousename);
					dwarehousename.setText(c.getString(c.getColumnIndex("DWarehouseName")));

					final TextView status = (TextView) findViewById(R.id.status);
					status.setText(c.getString(c.getColumnIndex("Status")));

					final EditText statusname = (EditText) findViewById(R.id.statusname);
					statusname.setText(c.getString(c.getColumnIndex("StatusName")));

					final TextView roleid = (TextView) findViewById(R.id.roleid);
					roleid.setText(c.getString(c.getColumnIndex("RoleID")));

					final TextView rolename = (TextView) findViewById(R.id.rolename);
					rolename.setText(c.getString(c.getColumnIndex("RoleName")));
					
					final TextView visitdept = (TextView) findViewById(R.id.visitdept);
					visitdept.setText(c.getString(c.getColumnIndex("VisitDept")));
					
					final TextView visitdeptname = (TextView) findViewById(R.id.visitdeptname);
					visitdeptname.setText(c.getString(c.getColumnIndex("VisitDeptName")));

					// Read as an int. A stored value of 2 yields approvepower "2" with neither
					// radio button checked, and that value is written back on save unless a radio
					// button is clicked.
					int strapprovepower = Integer.valueOf(c.getInt(c
							.getColumnIndex("ApprovePower")));
					approvepower = String.valueOf(strapprovepower);
					final RadioButton nopower = (RadioButton) findViewById(R.id.nopower);
					final RadioButton haspower = (RadioButton) findViewById(R.id.haspower);

					if (strapprovepower == 0) {
						nopower.setChecked(true);
					} else if (strapprovepower == 1) {
						haspower.setChecked(true);
					}

					// The label and color show the action a click will take: status "0" offers
					// enabling, "1" offers disabling, and other values leave the layout's
					// defaults.
					startorstop = (Button) findViewById(R.id.startorstop);
					if (status.getText().toString().equals("0")) {
						startorstop.setText("修改并启用");
						startorstop.setBackgroundResource(R.drawable.bg_btn_green);
					} else if (status.getText().toString().equals("1")) {
						startorstop.setText("修改并停用");
						startorstop.setBackgroundResource(R.drawable.bg_btn_red);
					}

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Runs on the worker thread started after a save or status change. It passes the device's
	 * ANDROID_ID and the stored username, password and organid (each defaulting to an empty
	 * string) to HttpDataService.dealdata at the URL in R.string.httpUrl. Any exception is only
	 * printed, so a failed sync leaves no sign in the UI.
	 */
	protected void SynchorOperation() {

		String machno = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String organidContent = sharedPreferences.getString("organid", "");

		String http_url = getString(R.string.httpUrl);
		try {
			HttpDataService testClient = new HttpDataService(http_url);
			// 同步数据
			testClient.dealdata(machno, usernameContent, passwordContent,
					organidContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when there is no active network; otherwise returns that network's isAvailable.
	 * Both sync threads start only when this returns true.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the result code tells which picker returned
		if (10 == resultCode) {
			// Result code 10 carries the chosen superior's UserID and RealName into the two fields
			// that the save and start/stop checks reject when empty or "0".
			String UserID = data.getExtras().getString("UserID");
			String RealName = data.getExtras().getString("RealName");
			final TextView superuserid = (TextView) findViewById(R.id.superuserid);
			superuserid.setText(UserID);
			final TextView superusername = (TextView) findViewById(R.id.superusername);
			superusername.setText(RealName);
		}
		// Code 15 is the department picker's reply; its ID extra becomes MakeDeptID on the next
		// save.
		if (15 == resultCode) {
			String ID = data.getExtras().getString("ID");
			String DeptName = data.getExtras().getString("DeptName");
			final TextView makedeptid = (TextView) findViewById(R.id.makedeptid);
			makedeptid.setText(ID);
			final TextView makedeptname = (TextView) findViewById(R.id.makedeptname);
			makedeptname.setText(DeptName);
		}
		if (90 == resultCode) {
			String WarehouseID = data.getExtras().getString("WarehouseID");
			String WarehouseName = data.getExtras().getString("WarehouseName");
			final TextView dwarehouseid = (TextView) findViewById(R.id.dwarehouseid);
			dwarehouseid.setText(WarehouseID);
			final TextView dwarehousename = (TextView) findViewById(R.id.dwarehousename);
			dwarehousename.setText(WarehouseName);
		}
		// The role picker returns its id under "ID", the same key the department picker uses, so
		// only the result code tells the two apart.
		if (94 == resultCode) {
			String RoleID = data.getExtras().getString("ID");
			String RoleName = data.getExtras().getString("RoleName");
			final TextView roleid = (TextView) findViewById(R.id.roleid);
			roleid.setText(RoleID);
			final TextView rolename = (TextView) findViewById(R.id.rolename);
			rolename.setText(RoleName);

		}
		// Code 73 comes back from DeptPowerList and fills the visit-department views that getUser
		// also fills.
		if (73 == resultCode) {
			String VisitDept = data.getExtras().getString("VisitDept");
			String VisitDeptName = data.getExtras().getString("VisitDeptName");
			final TextView visitdept = (TextView) findViewById(R.id.visitdept);
			visitdept.setText(VisitDept);
			final TextView visitdeptname = (TextView) findViewById(R.id.visitdeptname);
			visitdeptname.setText(VisitDeptName);

		}

		// Reached after the checks whatever the result code, including codes that match no branch.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Gathers the rows of the local SQLite database that changed after per-table sync markers and
 * turns them into one text payload of JSON segments. getUploadDataToStr takes the organization id
 * and 24 marker values from a DataVO and calls one private reader per table in a fixed order,
 * joining their results. Each reader opens the database file under dir and selects rows of that
 * organization whose SynchroNO is above its marker, in ascending order. It maps chosen columns
 * into a JSON array, wraps the array as {"table":[...]} and, except for the final product reader,
 * appends "&&" as a separator. Ten of the readers also query a child table for each row and nest
 * the children inside it. The readers share nothing but dir, so each opens and closes its own
 * connection, and a failure inside one drops only that table's segment.
 */
package com.melmera.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no per-call state, so the readers can run in any
 * order without affecting each other. Only getUploadDataToStr is public; all per-table readers are
 * private and are reached only through it.
 */
public class DBUploadData {
	
	/**
	 * Folder holding the app's database; every reader appends "/souz.db" to it, so all 24 readers
	 * work on the same file. The field is neither private nor final, so code in this package could
	 * reassign it and change which file every later read opens.
	 */
	static String dir = "/data/data/com.melmera.souz/databases";
	

	/**
	 * 获取待上传的数据
	 * @param posDataVO dataVO
	 * @return 带上传的数据json格式
	 * @throws Exception
	 */
	public static String getUploadDataToStr(DataVO posDataVO) throws Exception {
		// 5000 is only the initial capacity. StringBuffer grows as needed, so a larger payload is
		// not cut off, and short payloads just leave capacity unused.
		StringBuffer sb = new StringBuffer(5000);
		// Append order fixes segment order in the payload: affiche first, product last. Each call
		// passes the same organ id but that table's own marker from posDataVO, so tables advance
		// independently. With an affiche marker of 40 and a customer marker of 0, for example,
		// only affiche rows above 40 are sent, but every customer row of the organization is sent.
		// A reader that fails returns "", which removes its segment and its separator together and
		// keeps the remaining separators in step.
		sb.append(getAfficheData(posDataVO.getOrganid(),posDataVO.getiAfficheSynchrono()));
		sb.append(getBaseResourceData(posDataVO.getOrganid(),posDataVO.getiBaseResourceSynchrono()));
		sb.append(getCustomerData(posDataVO.getOrganid(),posDataVO.getiCustomerSynchrono()));
		sb.append(getDeptData(posDataVO.getOrganid(),posDataVO.getiDeptSynchrono()));
		sb.append(getMoneyLogData(posDataVO.getOrganid(),posDataVO.getiMoneyLogSynchrono()));
		sb.append(getOrganData(posDataVO.getOrganid(),posDataVO.getiOrganSynchrono()));
		sb.append(getPayableData(posDataVO.getOrganid(),posDataVO.getiPayableSynchrono()));
		sb.append(getProductIncomeData(posDataVO.getOrganid(),posDataVO.getiProductIncomeSynchrono()));
		sb.append(getProductStructData(posDataVO.getOrganid(),posDataVO.getiProductStructSynchrono()));
		sb.append(getProviderData(posDataVO.getOrganid(),posDataVO.getiProviderSynchrono()));
		sb.append(getPurchaseIncomeData(posDataVO.getOrganid(),posDataVO.getiPurchaseIncomeSynchrono()));
		sb.append(getPurchaseWithdrawData(posDataVO.getOrganid(),posDataVO.getiPurchaseWithdrawSynchrono()));
		sb.append(getReceivableData(posDataVO.getOrganid(),posDataVO.getiReceivableSynchrono()));
		sb.append(getRoleData(posDataVO.getOrganid(),posDataVO.getiRoleSynchrono()));
		sb.append(getSaleOrderData(posDataVO.getOrganid(),posDataVO.getiSaleOrderSynchrono()));
		sb.append(getShipmentBillData(posDataVO.getOrganid(),posDataVO.getiShipmentBillSynchrono()));
		sb.append(getStockCheckData(posDataVO.getOrganid(),posDataVO.getiStockCheckSynchrono()));
		sb.append(getStockMoveData(posDataVO.getOrganid(),posDataVO.getiStockMoveSynchrono()));
		sb.append(getTaskData(posDataVO.getOrganid(),posDataVO.getiTaskSynchrono()));
		sb.append(getUsersData(posDataVO.getOrganid(),posDataVO.getiUsersSynchrono()));
		sb.append(getWarehouseData(posDataVO.getOrganid(),posDataVO.getiWarehouseSynchrono()));
		sb.append(getWithdrawData(posDataVO.getOrganid(),posDataVO.getiWithdrawSynchrono()));
		sb.append(getWorkReportData(posDataVO.getOrganid(),posDataVO.getiWorkReportSynchrono()));
		// This is the only reader that appends no "&&", and it is called last, so a complete
		// payload has no trailing separator. If the product reader fails and returns "", the
		// payload instead ends with the "&&" left by the work_report segment.
		sb.append(getProductData(posDataVO.getOrganid(),posDataVO.getiProductSynchrono()));
		// Errors raised while opening the database in any reader are not caught there. They leave
		// through this method's throws clause and discard everything built so far. Errors raised
		// during a query are caught inside each reader and cost only that table.
		return sb.toString();
	}
	
	/**
	 * 公告
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getAfficheData(String organid,long synchrono) throws Exception{
		// Stays "" unless the query and the mapping of every row succeed. An error at any row
		// therefore drops the whole affiche segment instead of sending part of it.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		// Opened before the try block, so a failed open propagates to the caller and the finally
		// block below never runs for it. openOrCreateDatabase creates an empty file if none
		// exists. A query against a table that is not there then throws inside the try and yields
		// "".
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// The marker is spliced into the text as a decimal literal, while organid is bound through
		// the ? placeholder. The strict > keeps only rows newer than the marker. With marker 120
		// and stored SynchroNO values 118, 120, 121 and 125, the array holds 121 then 125, so its
		// last element carries the highest value.
		String sql = "select * from affiche where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			// String.valueOf on a String returns the same text. A null organid becomes the
			// four-character text "null", which is bound as a value and matches only rows whose
			// OrganID holds that literal text.
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			// An empty result is still a non-null cursor. In that case the loop does nothing and
			// the method still returns {"affiche":[]} plus the separator, so the table is named in
			// the payload even when nothing changed.
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				// The cursor starts before the first row. moveToNext therefore visits each row
				// exactly once and returns false at once on an empty result.
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Every column, SynchroNO included, is read as text. In org.json, passing a
					// null value to put removes the key, so a NULL column is left out of the
					// object rather than sent as a JSON null.
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("AfficheTitle", c.getString(c.getColumnIndex("AfficheTitle")));
					jsonObject.put("AfficheContent", c.getString(c.getColumnIndex("AfficheContent")));
					jsonObject.put("Ponderance", c.getString(c.getColumnIndex("Ponderance")));
					jsonObject.put("PonderanceName", c.getString(c.getColumnIndex("PonderanceName")));
					jsonObject.put("IsBrowse", c.getString(c.getColumnIndex("IsBrowse")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("OrganName", c.getString(c.getColumnIndex("OrganName")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				// This wrapper is separate from the per-row objects above it. Its single key,
				// equal to the table name, is the only thing in the segment that says which table
				// the array came from.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("affiche", jsonArray);
				// snstr is assigned only here, as the last step of the try block, so it changes
				// only after every row has been mapped.
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			// The cursor is closed before the database it belongs to. The null check matters
			// because c stays null when rawQuery itself throws.
			if(c!=null){
				c.close();
			}
			// A failed open never reaches the try block, so db is always non-null by the time this
			// finally runs.
			if(db!=null){
				db.close();
			}
		}
		// Returns either "" or one complete segment ending in "&&", the two shapes
		// getUploadDataToStr expects to concatenate.
		return snstr;
	}
	
	/**
	 * 公共字典
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getBaseResourceData(String organid,long synchrono) throws Exception{
		// Same contract as the affiche reader: "" unless the whole base_resource table maps
		// without error.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		// Every reader opens its own connection here and closes it in its finally block. One call
		// to getUploadDataToStr therefore opens and closes the file 24 times, and no handle is
		// shared between readers.
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Dictionary rows pass through the same organ and strict-marker filter. Only rows whose
		// SynchroNO is above iBaseResourceSynchrono are sent.
		String sql = "select * from base_resource where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Seven columns are mapped. Any other column returned by select * is read into
					// the cursor but never copied into the JSON.
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("TagName", c.getString(c.getColumnIndex("TagName")));
					jsonObject.put("TagSubKey", c.getString(c.getColumnIndex("TagSubKey")));
					jsonObject.put("TagSubValue", c.getString(c.getColumnIndex("TagSubValue")));
					jsonObject.put("TagOrder", c.getString(c.getColumnIndex("TagOrder")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// The segment key matches the table name, as in every reader.
				jsonObject.put("base_resource", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 客户关系
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getCustomerData(String organid,long synchrono) throws Exception{
		// "" until the full customer result has been mapped.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same organ filter and strict-marker rule, here applied with iCustomerSynchrono.
		String sql = "select * from customer where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// The customer row is identified by CID, not by an ID column.
					jsonObject.put("CID", c.getString(c.getColumnIndex("CID")));
					jsonObject.put("CName", c.getString(c.getColumnIndex("CName")));
					// Customer and provider are the only readers that use getInt. Here Source,
					// Province, City, Areas, IsDel and MakeID become JSON numbers, while their
					// paired name columns stay strings. Switching one of these calls to getString
					// would change that field's JSON type for the receiver.
					jsonObject.put("Source", c.getInt(c.getColumnIndex("Source")));
					jsonObject.put("SourceName", c.getString(c.getColumnIndex("SourceName")));
					jsonObject.put("Province", c.getInt(c.getColumnIndex("Province")));
					jsonObject.put("ProvinceName", c.getString(c.getColumnIndex("ProvinceName")));
					jsonObject.put("City", c.getInt(c.getColumnIndex("City")));
					jsonObject.put("CityName", c.getString(c.getColumnIndex("CityName")));
					jsonObject.put("Areas", c.getInt(c.getColumnIndex("Areas")));
					jsonObject.put("AreasName", c.getString(c.getColumnIndex("AreasName")));
					jsonObject.put("DetailAddr", c.getString(c.getColumnIndex("DetailAddr")));
					jsonObject.put("PostCode", c.getString(c.getColumnIndex("PostCode")));
					jsonObject.put("HomePage", c.getString(c.getColumnIndex("HomePage")));
					jsonObject.put("Linkman", c.getString(c.getColumnIndex("Linkman")));
					jsonObject.put("OfficeTel", c.getString(c.getColumnIndex("OfficeTel")));
					jsonObject.put("Mobile", c.getString(c.getColumnIndex("Mobile")));
					jsonObject.put("Fax", c.getString(c.getColumnIndex("Fax")));
					jsonObject.put("Email", c.getString(c.getColumnIndex("Email")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("Remark", c.getString(c.getColumnIndex("Remark")));
					// IsDel is sent as a number here but as a string in the provider, product
					// income, purchase and other readers, so the same key has different JSON types
					// across segments.
					jsonObject.put("IsDel", c.getInt(c.getColumnIndex("IsDel")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					// MakeID is numeric only in this reader. Every other reader that sends MakeID
					// reads it with getString.
					jsonObject.put("MakeID", c.getInt(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// The array goes under "customer", and the separator is added just as in the other
				// readers.
				jsonObject.put("customer", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 部门
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getDeptData(String organid,long synchrono) throws Exception{
		// "" unless the dept query and mapping both complete.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same OrganID and SynchroNO filter, using iDeptSynchrono.
		String sql = "select * from dept where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Only four columns are sent: the key, the name, the organization and the sync
					// number.
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("DeptName", c.getString(c.getColumnIndex("DeptName")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "dept".
				jsonObject.put("dept", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 资金日志
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getMoneyLogData(String organid,long synchrono) throws Exception{
		// "" unless the whole money_log result maps cleanly.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iMoneyLogSynchrono; rows arrive in ascending SynchroNO order.
		String sql = "select * from money_log where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Each log row references another record through ObjID and ObjName and a bill
					// through BillNO. These are copied as text and not checked against any other
					// table here.
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("MLSort", c.getString(c.getColumnIndex("MLSort")));
					jsonObject.put("ObjID", c.getString(c.getColumnIndex("ObjID")));
					jsonObject.put("ObjName", c.getString(c.getColumnIndex("ObjName")));
					jsonObject.put("BillNO", c.getString(c.getColumnIndex("BillNO")));
					jsonObject.put("PaymentMode", c.getString(c.getColumnIndex("PaymentMode")));
					jsonObject.put("PaymentModeName", c.getString(c.getColumnIndex("PaymentModeName")));
					// The amount is read with getString, so it is sent as the text SQLite produces
					// for the stored value, not as a JSON number.
					jsonObject.put("MoneySum", c.getString(c.getColumnIndex("MoneySum")));
					jsonObject.put("Memo", c.getString(c.getColumnIndex("Memo")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "money_log".
				jsonObject.put("money_log", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 企业资料
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getOrganData(String organid,long synchrono) throws Exception{
		// "" unless the organ query and mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// The organ table uses the same OrganID filter as the rest, so only the caller's own
		// organization rows with a newer SynchroNO are sent.
		String sql = "select * from organ where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// No separate ID column is mapped for organ rows. OrganID is both the filter
					// and the identifying field.
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("OrganName", c.getString(c.getColumnIndex("OrganName")));
					jsonObject.put("Empower", c.getString(c.getColumnIndex("Empower")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "organ".
				jsonObject.put("organ", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 应付账款
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getPayableData(String organid,long synchrono) throws Exception{
		// "" unless the payable result maps in full.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iPayableSynchrono.
		String sql = "select * from payable where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Payable rows are identified by BillNo. No child table is queried for them.
					jsonObject.put("BillNo", c.getString(c.getColumnIndex("BillNo")));
					jsonObject.put("PID", c.getString(c.getColumnIndex("PID")));
					jsonObject.put("ProviderName", c.getString(c.getColumnIndex("ProviderName")));
					// PayableSum and AlreadySum are both sent as text. This reader computes no
					// balance between them.
					jsonObject.put("PayableSum", c.getString(c.getColumnIndex("PayableSum")));
					jsonObject.put("PaymentMode", c.getString(c.getColumnIndex("PaymentMode")));
					jsonObject.put("PaymentModeName", c.getString(c.getColumnIndex("PaymentModeName")));
					jsonObject.put("PayableDescribe", c.getString(c.getColumnIndex("PayableDescribe")));
					jsonObject.put("AlreadySum", c.getString(c.getColumnIndex("AlreadySum")));
					// The closing state goes out as both the code (IsClose) and its display text
					// (IsCloseName), as several readers do for coded fields.
					jsonObject.put("IsClose", c.getString(c.getColumnIndex("IsClose")));
					jsonObject.put("IsCloseName", c.getString(c.getColumnIndex("IsCloseName")));
					jsonObject.put("CloseDate", c.getString(c.getColumnIndex("CloseDate")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "payable".
				jsonObject.put("payable", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 产品入库
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getProductIncomeData(String organid,long synchrono) throws Exception{
		// "" unless the header query, every child query and every mapping succeed. An error while
		// reading the detail of any one header drops the whole product_income segment.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Only the headers are filtered by marker here.
		String sql = "select * from product_income where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("WarehouseID", c.getString(c.getColumnIndex("WarehouseID")));
					jsonObject.put("WarehouseName", c.getString(c.getColumnIndex("WarehouseName")));
					jsonObject.put("Remark", c.getString(c.getColumnIndex("Remark")));
					jsonObject.put("TotalSum", c.getString(c.getColumnIndex("TotalSum")));
					jsonObject.put("IsAudit", c.getString(c.getColumnIndex("IsAudit")));
					jsonObject.put("IsAuditName", c.getString(c.getColumnIndex("IsAuditName")));
					jsonObject.put("AuditID", c.getString(c.getColumnIndex("AuditID")));
					jsonObject.put("AuditName", c.getString(c.getColumnIndex("AuditName")));
					jsonObject.put("AuditDate", c.getString(c.getColumnIndex("AuditDate")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("IsDel", c.getString(c.getColumnIndex("IsDel")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					
					// The child query runs once per header on the same connection while the outer
					// cursor is still open, so N changed headers cost N+1 queries. Child rows are
					// filtered only by their parent key, not by SynchroNO or OrganID. Every detail
					// line of a changed header is sent, whether or not the line itself changed.
					String sql1 = "select * from product_income_detail where PIID=? ";
					// The parent key is bound as a parameter and taken from the current header
					// row.
					String[] param = {c.getString(c.getColumnIndex("ID"))};
					Cursor cc = db.rawQuery(sql1, param);
					JSONArray jsonDArray = null;
					if(cc!=null){
						jsonDArray = new JSONArray();
						// A header with no detail rows still gets an empty array, since jsonDArray
						// is created before this loop runs.
						while(cc.moveToNext()){
							JSONObject jsonDObject = new JSONObject();
							jsonDObject.put("PIID", cc.getString(cc.getColumnIndex("PIID")));
							jsonDObject.put("ProductID", cc.getString(cc.getColumnIndex("ProductID")));
							jsonDObject.put("ProductName", cc.getString(cc.getColumnIndex("ProductName")));
							jsonDObject.put("UnitName", cc.getString(cc.getColumnIndex("UnitName")));
							// UnitPrice, Quantity and SubSum are copied as text. This reader does
							// not check SubSum against price times quantity or against the
							// header's TotalSum.
							jsonDObject.put("UnitPrice", cc.getString(cc.getColumnIndex("UnitPrice")));
							jsonDObject.put("Quantity", cc.getString(cc.getColumnIndex("Quantity")));
							jsonDObject.put("SubSum", cc.getString(cc.getColumnIndex("SubSum")));
							jsonDArray.put(jsonDObject);
						}
						// Closed inside the row loop, so each header's child cursor is released
						// before the next header opens another.
						cc.close();
					}
					// The children are nested inside the header object, not emitted as a separate
					// segment, so the receiver finds detail lines only under their parent.
					jsonObject.put("ProductIncomeDetail", jsonDArray);
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "product_income".
				jsonObject.put("product_income", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 产品类别
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getProductStructData(String organid,long synchrono) throws Exception{
		// "" unless the product_struct query and mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iProductStructSynchrono.
		String sql = "select * from product_struct where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Category rows are identified by StructCode and carry only their name beside
					// it.
					jsonObject.put("StructCode", c.getString(c.getColumnIndex("StructCode")));
					jsonObject.put("SortName", c.getString(c.getColumnIndex("SortName")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "product_struct".
				jsonObject.put("product_struct", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 供应商
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getProviderData(String organid,long synchrono) throws Exception{
		// "" unless the whole provider result maps without error.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iProviderSynchrono.
		String sql = "select * from provider where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Provider rows are identified by PID, the same value payable rows send under
					// PID.
					jsonObject.put("PID", c.getString(c.getColumnIndex("PID")));
					jsonObject.put("PName", c.getString(c.getColumnIndex("PName")));
					jsonObject.put("TaxCode", c.getString(c.getColumnIndex("TaxCode")));
					jsonObject.put("Corporation", c.getString(c.getColumnIndex("Corporation")));
					jsonObject.put("PLinkman", c.getString(c.getColumnIndex("PLinkman")));
					jsonObject.put("Tel", c.getString(c.getColumnIndex("Tel")));
					jsonObject.put("Mobile", c.getString(c.getColumnIndex("Mobile")));
					jsonObject.put("Fax", c.getString(c.getColumnIndex("Fax")));
					jsonObject.put("Email", c.getString(c.getColumnIndex("Email")));
					jsonObject.put("PostCode", c.getString(c.getColumnIndex("PostCode")));
					jsonObject.put("DetailAddr", c.getString(c.getColumnIndex("DetailAddr")));
					jsonObject.put("HomePage", c.getString(c.getColumnIndex("HomePage")));
					// Like the customer reader, Province, City and Areas are read with getInt and
					// go out as numbers. Unlike customer, this reader sends IsDel and MakeID as
					// strings.
					jsonObject.put("Province", c.getInt(c.getColumnIndex("Province")));
					jsonObject.put("ProvinceName", c.getString(c.getColumnIndex("ProvinceName")));
					jsonObject.put("City", c.getInt(c.getColumnIndex("City")));
					jsonObject.put("CityName", c.getString(c.getColumnIndex("CityName")));
					jsonObject.put("Areas", c.getInt(c.getColumnIndex("Areas")));
					jsonObject.put("AreasName", c.getString(c.getColumnIndex("AreasName")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("Remark", c.getString(c.getColumnIndex("Remark")));
					jsonObject.put("IsDel", c.getString(c.getColumnIndex("IsDel")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "provider".
				jsonObject.put("provider", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 物资采购入库
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getPurchaseIncomeData(String organid,long synchrono) throws Exception{
		// "" unless the header query, every child query and every mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Only purchase_income headers pass through the marker filter; their detail lines are
		// fetched without it.
		String sql = "select * from purchase_income where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("WarehouseID", c.getString(c.getColumnIndex("WarehouseID")));
					jsonObject.put("WarehouseName", c.getString(c.getColumnIndex("WarehouseName")));
					jsonObject.put("ProviderID", c.getString(c.getColumnIndex("ProviderID")));
					jsonObject.put("ProviderName", c.getString(c.getColumnIndex("ProviderName")));
					jsonObject.put("PLinkman", c.getString(c.getColumnIndex("PLinkman")));
					jsonObject.put("Mobile", c.getString(c.getColumnIndex("Mobile")));
					jsonObject.put("PaymentMode", c.getString(c.getColumnIndex("PaymentMode")));
					jsonObject.put("PaymentModeName", c.getString(c.getColumnIndex("PaymentModeName")));
					jsonObject.put("IncomeDate", c.getString(c.getColumnIndex("IncomeDate")));
					jsonObject.put("TotalSum", c.getString(c.getColumnIndex("TotalSum")));
					jsonObject.put("Remark", c.getString(c.getColumnIndex("Remark")));
					// Two approval stages are sent side by side: the audit fields (IsAudit through
					// AuditDate) and the ratify fields (IsRatify through RatifyDate). No other
					// reader in this class sends ratify fields.
					jsonObject.put("IsAudit", c.getString(c.getColumnIndex("IsAudit")));
					jsonObject.put("IsAuditName", c.getString(c.getColumnIndex("IsAuditName")));
					jsonObject.put("AuditID", c.getString(c.getColumnIndex("AuditID")));
					jsonObject.put("AuditName", c.getString(c.getColumnIndex("AuditName")));
					jsonObject.put("AuditDate", c.getString(c.getColumnIndex("AuditDate")));
					jsonObject.put("IsRatify", c.getString(c.getColumnIndex("IsRatify")));
					jsonObject.put("IsRatifyName", c.getString(c.getColumnIndex("IsRatifyName")));
					jsonObject.put("RatifyID", c.getString(c.getColumnIndex("RatifyID")));
					jsonObject.put("RatifyName", c.getString(c.getColumnIndex("RatifyName")));
					jsonObject.put("RatifyDate", c.getString(c.getColumnIndex("RatifyDate")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("IsDel", c.getString(c.getColumnIndex("IsDel")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					
					// purchase_income_detail uses the same column name PIID as
					// product_income_detail, but it is a different table. Here PIID holds a
					// purchase_income ID.
					String sql1 = "select * from purchase_income_detail where PIID=? ";
					String[] param = {c.getString(c.getColumnIndex("ID"))};
					Cursor cc = db.rawQuery(sql1, param);
					// Null only if cc is null, in which case the PurchaseIncomeDetail key is left
					// out of the header.
					JSONArray jsonDArray = null;
					if(cc!=null){
						jsonDArray = new JSONArray();
						while(cc.moveToNext()){
							JSONObject jsonDObject = new JSONObject();
							jsonDObject.put("PIID", cc.getString(cc.getColumnIndex("PIID")));
							jsonDObject.put("ProductID", cc.getString(cc.getColumnIndex("ProductID")));
							jsonDObject.put("ProductName", cc.getString(cc.getColumnIndex("ProductName")));
							jsonDObject.put("UnitName", cc.getString(cc.getColumnIndex("UnitName")));
							jsonDObject.put("UnitPrice", cc.getString(cc.getColumnIndex("UnitPrice")));
							jsonDObject.put("Quantity", cc.getString(cc.getColumnIndex("Quantity")));
							jsonDObject.put("SubSum", cc.getString(cc.getColumnIndex("SubSum")));
							jsonDArray.put(jsonDObject);
						}
						// Released per header so child cursors do not pile up over a long result.
						cc.close();
					}
					// Detail lines nested under the key "PurchaseIncomeDetail".
					jsonObject.put("PurchaseIncomeDetail", jsonDArray);
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "purchase_income".
				jsonObject.put("purchase_income", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 物资采购退货
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getPurchaseWithdrawData(String organid,long synchrono) throws Exception{
		// "" unless the header query, every child query and every mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Only the return headers are filtered by iPurchaseWithdrawSynchrono.
		String sql = "select * from purchase_withdraw where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("ProviderID", c.getString(c.getColumnIndex("ProviderID")));
					jsonObject.put("ProviderName", c.getString(c.getColumnIndex("ProviderName")));
					jsonObject.put("PLinkman", c.getString(c.getColumnIndex("PLinkman")));
					jsonObject.put("Mobile", c.getString(c.getColumnIndex("Mobile")));
					jsonObject.put("DetailAddr", c.getString(c.getColumnIndex("DetailAddr")));
					jsonObject.put("WarehouseID", c.getString(c.getColumnIndex("WarehouseID")));
					jsonObject.put("WarehouseName", c.getString(c.getColumnIndex("WarehouseName")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					// WithdrawCause carries the reason text. Only the purchase_withdraw and
					// withdraw readers send this column.
					jsonObject.put("WithdrawCause", c.getString(c.getColumnIndex("WithdrawCause")));
					jsonObject.put("TotalSum", c.getString(c.getColumnIndex("TotalSum")));
					jsonObject.put("PaymentMode", c.getString(c.getColumnIndex("PaymentMode")));
					jsonObject.put("PaymentModeName", c.getString(c.getColumnIndex("PaymentModeName")));
					jsonObject.put("IsAudit", c.getString(c.getColumnIndex("IsAudit")));
					jsonObject.put("IsAuditName", c.getString(c.getColumnIndex("IsAuditName")));
					jsonObject.put("AuditID", c.getString(c.getColumnIndex("AuditID")));
					jsonObject.put("AuditName", c.getString(c.getColumnIndex("AuditName")));
					jsonObject.put("AuditDate", c.getString(c.getColumnIndex("AuditDate")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("IsDel", c.getString(c.getColumnIndex("IsDel")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					
					// Child rows are linked through PWID, which holds the purchase_withdraw ID,
					// and are read without any marker filter.
					String sql1 = "select * from purchase_withdraw_detail where PWID=? ";
					String[] param = {c.getString(c.getColumnIndex("ID"))};
					Cursor cc = db.rawQuery(sql1, param);
					// If cc is null, this stays null and the header goes out without
					// PurchaseWithdrawDetail.
					JSONArray jsonDArray = null;
					if(cc!=null){
						jsonDArray = new JSONArray();
						while(cc.moveToNext()){
							JSONObject jsonDObject = new JSONObject();
							jsonDObject.put("PWID", cc.getString(cc.getColumnIndex("PWID")));
							jsonDObject.put("ProductID", cc.getString(cc.getColumnIndex("ProductID")));
							jsonDObject.put("ProductName", cc.getString(cc.getColumnIndex("ProductName")));
							jsonDObject.put("UnitName", cc.getString(cc.getColumnIndex("UnitName")));
							jsonDObject.put("UnitPrice", cc.getString(cc.getColumnIndex("UnitPrice")));
							jsonDObject.put("Quantity", cc.getString(cc.getColumnIndex("Quantity")));
							jsonDObject.put("SubSum", cc.getString(cc.getColumnIndex("SubSum")));
							jsonDArray.put(jsonDObject);
						}
						// Closed before the next header is processed.
						cc.close();
					}
					// Detail lines nested under "PurchaseWithdrawDetail".
					jsonObject.put("PurchaseWithdrawDetail", jsonDArray);
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "purchase_withdraw".
				jsonObject.put("purchase_withdraw", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 应收账款
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getReceivableData(String organid,long synchrono) throws Exception{
		// "" unless the receivable result maps in full.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iReceivableSynchrono.
		String sql = "select * from receivable where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Mirrors the payable reader with customer fields (CID, CName) in place of
					// provider fields. Rows are identified by BillNo, and no child table is read.
					jsonObject.put("BillNo", c.getString(c.getColumnIndex("BillNo")));
					jsonObject.put("CID", c.getString(c.getColumnIndex("CID")));
					jsonObject.put("CName", c.getString(c.getColumnIndex("CName")));
					// ReceivableSum and AlreadySum are sent as text with no balance computed.
					jsonObject.put("ReceivableSum", c.getString(c.getColumnIndex("ReceivableSum")));
					jsonObject.put("PaymentMode", c.getString(c.getColumnIndex("PaymentMode")));
					jsonObject.put("PaymentModeName", c.getString(c.getColumnIndex("PaymentModeName")));
					jsonObject.put("ReceivableDescribe", c.getString(c.getColumnIndex("ReceivableDescribe")));
					jsonObject.put("AlreadySum", c.getString(c.getColumnIndex("AlreadySum")));
					jsonObject.put("IsClose", c.getString(c.getColumnIndex("IsClose")));
					jsonObject.put("IsCloseName", c.getString(c.getColumnIndex("IsCloseName")));
					jsonObject.put("CloseDate", c.getString(c.getColumnIndex("CloseDate")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "receivable".
				jsonObject.put("receivable", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 角色
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getRoleData(String organid,long synchrono) throws Exception{
		// "" unless the role query, every role_power query and every mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Only roles newer than iRoleSynchrono are sent.
		String sql = "select * from role where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("RoleName", c.getString(c.getColumnIndex("RoleName")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					
					// Permission rows are matched only on RoleID, with no OrganID or SynchroNO
					// filter. A changed role therefore carries its complete permission list.
					String sql1 = "select * from role_power where RoleID=? ";
					String[] param = {c.getString(c.getColumnIndex("ID"))};
					Cursor cc = db.rawQuery(sql1, param);
					JSONArray jsonDArray = null;
					if(cc!=null){
						jsonDArray = new JSONArray();
						while(cc.moveToNext()){
							JSONObject jsonDObject = new JSONObject();
							// Each permission row names a menu and its class and holds the IsPower
							// flag, copied as text.
							jsonDObject.put("RoleID", cc.getString(cc.getColumnIndex("RoleID")));
							jsonDObject.put("MenuName", cc.getString(cc.getColumnIndex("MenuName")));
							jsonDObject.put("MenuClass", cc.getString(cc.getColumnIndex("MenuClass")));
							jsonDObject.put("IsPower", cc.getString(cc.getColumnIndex("IsPower")));
							jsonDObject.put("OrganID", cc.getString(cc.getColumnIndex("OrganID")));
							jsonDArray.put(jsonDObject);
						}
						// Closed per role before the next role's permissions are read.
						cc.close();
					}
					// The full permission list is nested inside the role object under "RolePower".
					jsonObject.put("RolePower", jsonDArray);
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "role".
				jsonObject.put("role", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 销售订单
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getSaleOrderData(String organid,long synchrono) throws Exception{
		// "" unless the header query, every detail query and every mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Only orders with SynchroNO above iSaleOrderSynchrono are selected.
		String sql = "select * from sale_order where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("SOSort", c.getString(c.getColumnIndex("SOSort")));
					jsonObject.put("CID", c.getString(c.getColumnIndex("CID")));
					jsonObject.put("CName", c.getString(c.getColumnIndex("CName")));
					jsonObject.put("WarehouseID", c.getString(c.getColumnIndex("WarehouseID")));
					jsonObject.put("WarehouseName", c.getString(c.getColumnIndex("WarehouseName")));
					jsonObject.put("RequestDate", c.getString(c.getColumnIndex("RequestDate")));
					jsonObject.put("TotalSum", c.getString(c.getColumnIndex("TotalSum")));
					// TotalSum, CardSum and CashSum are all sent as text. This reader does not
					// check that the parts add up to the total.
					jsonObject.put("CardSum", c.getString(c.getColumnIndex("CardSum")));
					jsonObject.put("CashSum", c.getString(c.getColumnIndex("CashSum")));
					jsonObject.put("PaymentMode", c.getString(c.getColumnIndex("PaymentMode")));
					jsonObject.put("PaymentModeName", c.getString(c.getColumnIndex("PaymentModeName")));
					jsonObject.put("TransportAddr", c.getString(c.getColumnIndex("TransportAddr")));
					jsonObject.put("ReceiveMan", c.getString(c.getColumnIndex("ReceiveMan")));
					jsonObject.put("Tel", c.getString(c.getColumnIndex("Tel")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("Remark", c.getString(c.getColumnIndex("Remark")));
					jsonObject.put("IsAudit", c.getString(c.getColumnIndex("IsAudit")));
					jsonObject.put("IsAuditName", c.getString(c.getColumnIndex("IsAuditName")));
					jsonObject.put("AuditID", c.getString(c.getColumnIndex("AuditID")));
					jsonObject.put("AuditName", c.getString(c.getColumnIndex("AuditName")));
					jsonObject.put("AuditDate", c.getString(c.getColumnIndex("AuditDate")));
					jsonObject.put("IsDel", c.getString(c.getColumnIndex("IsDel")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					
					// Order lines are linked through SOID and are not filtered by marker, so all
					// lines of a changed order are sent.
					String sql1 = "select * from sale_order_detail where SOID=? ";
					String[] param = {c.getString(c.getColumnIndex("ID"))};
					Cursor cc = db.rawQuery(sql1, param);
					// Stays null only when cc is null; the SaleOrderDetail key is then omitted.
					JSONArray jsonDArray = null;
					if(cc!=null){
						jsonDArray = new JSONArray();
						while(cc.moveToNext()){
							JSONObject jsonDObject = new JSONObject();
							jsonDObject.put("SOID", cc.getString(cc.getColumnIndex("SOID")));
							jsonDObject.put("ProductID", cc.getString(cc.getColumnIndex("ProductID")));
							jsonDObject.put("ProductName", cc.getString(cc.getColumnIndex("ProductName")));
							jsonDObject.put("UnitName", cc.getString(cc.getColumnIndex("UnitName")));
							jsonDObject.put("UnitPrice", cc.getString(cc.getColumnIndex("UnitPrice")));
							jsonDObject.put("Quantity", cc.getString(cc.getColumnIndex("Quantity")));
							jsonDObject.put("SubSum", cc.getString(cc.getColumnIndex("SubSum")));
							jsonDArray.put(jsonDObject);
						}
						// Released before the next order's lines are queried.
						cc.close();
					}
					// Order lines nested under "SaleOrderDetail".
					jsonObject.put("SaleOrderDetail", jsonDArray);
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "sale_order".
				jsonObject.put("sale_order", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 发货单
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getShipmentBillData(String organid,long synchrono) throws Exception{
		// "" unless the header query, every detail query and every mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iShipmentBillSynchrono.
		String sql = "select * from shipment_bill where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("WarehouseID", c.getString(c.getColumnIndex("WarehouseID")));
					jsonObject.put("WarehouseName", c.getString(c.getColumnIndex("WarehouseName")));
					jsonObject.put("BSortName", c.getString(c.getColumnIndex("BSortName")));
					jsonObject.put("CID", c.getString(c.getColumnIndex("CID")));
					jsonObject.put("CName", c.getString(c.getColumnIndex("CName")));
					jsonObject.put("Linkman", c.getString(c.getColumnIndex("Linkman")));
					jsonObject.put("Tel", c.getString(c.getColumnIndex("Tel")));
					jsonObject.put("ReceiveAddr", c.getString(c.getColumnIndex("ReceiveAddr")));
					jsonObject.put("RequireDate", c.getString(c.getColumnIndex("RequireDate")));
					// Transport is sent as a mode code, its display name and a TransportNum, all
					// as text.
					jsonObject.put("TransportMode", c.getString(c.getColumnIndex("TransportMode")));
					jsonObject.put("TransportModeName", c.getString(c.getColumnIndex("TransportModeName")));
					jsonObject.put("TransportNum", c.getString(c.getColumnIndex("TransportNum")));
					jsonObject.put("Remark", c.getString(c.getColumnIndex("Remark")));
					jsonObject.put("IsAudit", c.getString(c.getColumnIndex("IsAudit")));
					jsonObject.put("IsAuditName", c.getString(c.getColumnIndex("IsAuditName")));
					jsonObject.put("AuditID", c.getString(c.getColumnIndex("AuditID")));
					jsonObject.put("AuditName", c.getString(c.getColumnIndex("AuditName")));
					jsonObject.put("AuditDate", c.getString(c.getColumnIndex("AuditDate")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					
					// Shipment lines are linked through SBID. Unlike the other detail readers,
					// only product, unit and quantity are mapped: there is no UnitPrice or SubSum.
					String sql1 = "select * from shipment_bill_detail where SBID=? ";
					String[] param = {c.getString(c.getColumnIndex("ID"))};
					Cursor cc = db.rawQuery(sql1, param);
					// Null only when cc is null, in which case ShipmentBillDetail is omitted.
					JSONArray jsonDArray = null;
					if(cc!=null){
						jsonDArray = new JSONArray();
						while(cc.moveToNext()){
							JSONObject jsonDObject = new JSONObject();
							jsonDObject.put("SBID", cc.getString(cc.getColumnIndex("SBID")));
							jsonDObject.put("ProductID", cc.getString(cc.getColumnIndex("ProductID")));
							jsonDObject.put("ProductName", cc.getString(cc.getColumnIndex("ProductName")));
							jsonDObject.put("UnitName", cc.getString(cc.getColumnIndex("UnitName")));
							jsonDObject.put("Quantity", cc.getString(cc.getColumnIndex("Quantity")));
							jsonDArray.put(jsonDObject);
						}
						// Closed per bill.
						cc.close();
					}
					// Lines nested under "ShipmentBillDetail".
					jsonObject.put("ShipmentBillDetail", jsonDArray);
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "shipment_bill".
				jsonObject.put("shipment_bill", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 库存盘点
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getStockCheckData(String organid,long synchrono) throws Exception{
		// "" unless the header query, every detail query and every mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Only stock checks newer than iStockCheckSynchrono are selected.
		String sql = "select * from stock_check where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("WarehouseID", c.getString(c.getColumnIndex("WarehouseID")));
					jsonObject.put("WarehouseName", c.getString(c.getColumnIndex("WarehouseName")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("Memo", c.getString(c.getColumnIndex("Memo")));
					jsonObject.put("IsAudit", c.getString(c.getColumnIndex("IsAudit")));
					jsonObject.put("IsAuditName", c.getString(c.getColumnIndex("IsAuditName")));
					jsonObject.put("AuditID", c.getString(c.getColumnIndex("AuditID")));
					jsonObject.put("AuditName", c.getString(c.getColumnIndex("AuditName")));
					jsonObject.put("AuditDate", c.getString(c.getColumnIndex("AuditDate")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("IsDel", c.getString(c.getColumnIndex("IsDel")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					
					// Check lines are linked through SCID and sent in full for each changed check.
					String sql1 = "select * from stock_check_detail where SCID=? ";
					String[] param = {c.getString(c.getColumnIndex("ID"))};
					Cursor cc = db.rawQuery(sql1, param);
					// Null only when cc is null; StockCheckDetail is then left out.
					JSONArray jsonDArray = null;
					if(cc!=null){
						jsonDArray = new JSONArray();
						while(cc.moveToNext()){
							JSONObject jsonDObject = new JSONObject();
							jsonDObject.put("SCID", cc.getString(cc.getColumnIndex("SCID")));
							jsonDObject.put("ProductID", cc.getString(cc.getColumnIndex("ProductID")));
							jsonDObject.put("ProductName", cc.getString(cc.getColumnIndex("ProductName")));
							jsonDObject.put("UnitName", cc.getString(cc.getColumnIndex("UnitName")));
							jsonDObject.put("UnitPrice", cc.getString(cc.getColumnIndex("UnitPrice")));
							// Each line carries two quantities, ReckonQuantity and CheckQuantity,
							// and no SubSum. Any difference between them is left to the receiver;
							// this method computes none.
							jsonDObject.put("ReckonQuantity", cc.getString(cc.getColumnIndex("ReckonQuantity")));
							jsonDObject.put("CheckQuantity", cc.getString(cc.getColumnIndex("CheckQuantity")));
							jsonDArray.put(jsonDObject);
						}
						// Closed per check.
						cc.close();
					}
					// Lines nested under "StockCheckDetail".
					jsonObject.put("StockCheckDetail", jsonDArray);
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "stock_check".
				jsonObject.put("stock_check", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 调库明细表
	 * @param synchrono
	 * @return String
	 * @throws Exception 
	 */
	private static String getStockMoveData(String organid,long synchrono) throws Exception{
		// "" unless the header query, every detail query and every mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iStockMoveSynchrono.
		String sql = "select * from stock_move where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					// A move names two warehouses, source (Out) and destination (In). This is the
					// only reader that sends both, along with receipt fields (IsComplete,
					// ReceiveID, ReceiveName, ReceiveDate).
					jsonObject.put("OutWarehouseID", c.getString(c.getColumnIndex("OutWarehouseID")));
					jsonObject.put("OutWarehouseName", c.getString(c.getColumnIndex("OutWarehouseName")));
					jsonObject.put("InWarehouseID", c.getString(c.getColumnIndex("InWarehouseID")));
					jsonObject.put("InWarehouseName", c.getString(c.getColumnIndex("InWarehouseName")));
					jsonObject.put("TotalSum", c.getString(c.getColumnIndex("TotalSum")));
					jsonObject.put("Remark", c.getString(c.getColumnIndex("Remark")));
					jsonObject.put("IsAudit", c.getString(c.getColumnIndex("IsAudit")));
					jsonObject.put("IsAuditName", c.getString(c.getColumnIndex("IsAuditName")));
					jsonObject.put("AuditID", c.getString(c.getColumnIndex("AuditID")));
					jsonObject.put("AuditName", c.getString(c.getColumnIndex("AuditName")));
					jsonObject.put("AuditDate", c.getString(c.getColumnIndex("AuditDate")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("IsComplete", c.getString(c.getColumnIndex("IsComplete")));
					jsonObject.put("IsCompleteName", c.getString(c.getColumnIndex("IsCompleteName")));
					jsonObject.put("ReceiveID", c.getString(c.getColumnIndex("ReceiveID")));
					jsonObject.put("ReceiveName", c.getString(c.getColumnIndex("ReceiveName")));
					jsonObject.put("ReceiveDate", c.getString(c.getColumnIndex("ReceiveDate")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("IsDel", c.getString(c.getColumnIndex("IsDel")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					
					// Move lines are linked through SMID and read without a marker filter.
					String sql1 = "select * from stock_move_detail where SMID=? ";
					String[] param = {c.getString(c.getColumnIndex("ID"))};
					Cursor cc = db.rawQuery(sql1, param);
					// Null only when cc is null; StockMoveDetail is then omitted.
					JSONArray jsonDArray = null;
					if(cc!=null){
						jsonDArray = new JSONArray();
						while(cc.moveToNext()){
							JSONObject jsonDObject = new JSONObject();
							jsonDObject.put("SMID", cc.getString(cc.getColumnIndex("SMID")));
							jsonDObject.put("ProductID", cc.getString(cc.getColumnIndex("ProductID")));
							jsonDObject.put("ProductName", cc.getString(cc.getColumnIndex("ProductName")));
							jsonDObject.put("UnitName", cc.getString(cc.getColumnIndex("UnitName")));
							jsonDObject.put("UnitPrice", cc.getString(cc.getColumnIndex("UnitPrice")));
							jsonDObject.put("Quantity", cc.getString(cc.getColumnIndex("Quantity")));
							jsonDObject.put("SubSum", cc.getString(cc.getColumnIndex("SubSum")));
							jsonDArray.put(jsonDObject);
						}
						// Closed per move.
						cc.close();
					}
					// Lines nested under "StockMoveDetail".
					jsonObject.put("StockMoveDetail", jsonDArray);
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "stock_move".
				jsonObject.put("stock_move", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 任务
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getTaskData(String organid,long synchrono) throws Exception{
		// "" unless the task result maps in full.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iTaskSynchrono.
		String sql = "select * from task where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Task rows have no child table. Their progress goes out as two status pairs:
					// the execution status and the completion status, each with a code, its name,
					// a memo and a date.
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("TPTitle", c.getString(c.getColumnIndex("TPTitle")));
					jsonObject.put("BeginTime", c.getString(c.getColumnIndex("BeginTime")));
					jsonObject.put("EndTime", c.getString(c.getColumnIndex("EndTime")));
					jsonObject.put("Priority", c.getString(c.getColumnIndex("Priority")));
					jsonObject.put("PriorityName", c.getString(c.getColumnIndex("PriorityName")));
					jsonObject.put("TPContent", c.getString(c.getColumnIndex("TPContent")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("ExecuteID", c.getString(c.getColumnIndex("ExecuteID")));
					jsonObject.put("ExecuteName", c.getString(c.getColumnIndex("ExecuteName")));
					jsonObject.put("ExecStatus", c.getString(c.getColumnIndex("ExecStatus")));
					jsonObject.put("ExecStatusName", c.getString(c.getColumnIndex("ExecStatusName")));
					jsonObject.put("ExecMemo", c.getString(c.getColumnIndex("ExecMemo")));
					jsonObject.put("ExecDate", c.getString(c.getColumnIndex("ExecDate")));
					jsonObject.put("OverStatus", c.getString(c.getColumnIndex("OverStatus")));
					jsonObject.put("OverStatusName", c.getString(c.getColumnIndex("OverStatusName")));
					jsonObject.put("OverMemo", c.getString(c.getColumnIndex("OverMemo")));
					jsonObject.put("OverDate", c.getString(c.getColumnIndex("OverDate")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "task".
				jsonObject.put("task", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 用户表
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getUsersData(String organid,long synchrono) throws Exception{
		// "" unless the users query, every user_visit query and every mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Only users with SynchroNO above iUsersSynchrono are selected.
		String sql = "select * from users where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("UserID", c.getString(c.getColumnIndex("UserID")));
					jsonObject.put("LoginName", c.getString(c.getColumnIndex("LoginName")));
					jsonObject.put("Password", c.getString(c.getColumnIndex("Password")));
					jsonObject.put("RealName", c.getString(c.getColumnIndex("RealName")));
					jsonObject.put("Mobile", c.getString(c.getColumnIndex("Mobile")));
					jsonObject.put("OfficeTel", c.getString(c.getColumnIndex("OfficeTel")));
					jsonObject.put("Email", c.getString(c.getColumnIndex("Email")));
					jsonObject.put("CreateDate", c.getString(c.getColumnIndex("CreateDate")));
					jsonObject.put("ValiDate", c.getString(c.getColumnIndex("ValiDate")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("SuperUserID", c.getString(c.getColumnIndex("SuperUserID")));
					jsonObject.put("SuperUserName", c.getString(c.getColumnIndex("SuperUserName")));
					jsonObject.put("DWarehouseID", c.getString(c.getColumnIndex("DWarehouseID")));
					jsonObject.put("DWarehouseName", c.getString(c.getColumnIndex("DWarehouseName")));
					jsonObject.put("Status", c.getString(c.getColumnIndex("Status")));
					jsonObject.put("StatusName", c.getString(c.getColumnIndex("StatusName")));
					jsonObject.put("RoleID", c.getString(c.getColumnIndex("RoleID")));
					jsonObject.put("RoleName", c.getString(c.getColumnIndex("RoleName")));
					// VisitDept and VisitDeptName are sent on the user row and again per row in
					// the nested UserVisit list. The two are copied from different tables and not
					// compared here.
					jsonObject.put("VisitDept", c.getString(c.getColumnIndex("VisitDept")));
					jsonObject.put("VisitDeptName", c.getString(c.getColumnIndex("VisitDeptName")));
					jsonObject.put("ApprovePower", c.getString(c.getColumnIndex("ApprovePower")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("OrganName", c.getString(c.getColumnIndex("OrganName")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					
					// Visit rows are matched only on UserID and sent in full for each changed
					// user.
					String sql1 = "select * from user_visit where UserID=? ";
					String[] param = {c.getString(c.getColumnIndex("UserID"))};
					Cursor cc = db.rawQuery(sql1, param);
					// Null only when cc is null; UserVisit is then left out of the user object.
					JSONArray jsonDArray = null;
					if(cc!=null){
						jsonDArray = new JSONArray();
						while(cc.moveToNext()){
							JSONObject jsonDObject = new JSONObject();
							jsonDObject.put("UserID", cc.getString(cc.getColumnIndex("UserID")));
							jsonDObject.put("VisitDept", cc.getString(cc.getColumnIndex("VisitDept")));
							jsonDObject.put("VisitDeptName", cc.getString(cc.getColumnIndex("VisitDeptName")));
							jsonDObject.put("OrganID", cc.getString(cc.getColumnIndex("OrganID")));
							jsonDArray.put(jsonDObject);
						}
						// Closed per user before the next user's visits are read.
						cc.close();
					}
					// Visit rows nested under "UserVisit".
					jsonObject.put("UserVisit", jsonDArray);
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "users".
				jsonObject.put("users", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 仓库
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getWarehouseData(String organid,long synchrono) throws Exception{
		// "" unless the warehouse result maps without error.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iWarehouseSynchrono.
		String sql = "select * from warehouse where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Warehouses are identified by WarehouseID. Other readers reference that value
					// through their WarehouseID fields.
					jsonObject.put("WarehouseID", c.getString(c.getColumnIndex("WarehouseID")));
					jsonObject.put("WarehouseName", c.getString(c.getColumnIndex("WarehouseName")));
					jsonObject.put("WarehouseTel", c.getString(c.getColumnIndex("WarehouseTel")));
					jsonObject.put("WarehouseAddr", c.getString(c.getColumnIndex("WarehouseAddr")));
					jsonObject.put("UseFlag", c.getString(c.getColumnIndex("UseFlag")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "warehouse".
				jsonObject.put("warehouse", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 销售退货
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getWithdrawData(String organid,long synchrono) throws Exception{
		// "" unless the header query, every detail query and every mapping succeed.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Only sales returns newer than iWithdrawSynchrono are selected.
		String sql = "select * from withdraw where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("CID", c.getString(c.getColumnIndex("CID")));
					jsonObject.put("CName", c.getString(c.getColumnIndex("CName")));
					jsonObject.put("WarehouseID", c.getString(c.getColumnIndex("WarehouseID")));
					jsonObject.put("WarehouseName", c.getString(c.getColumnIndex("WarehouseName")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("WithdrawCause", c.getString(c.getColumnIndex("WithdrawCause")));
					jsonObject.put("TotalSum", c.getString(c.getColumnIndex("TotalSum")));
					jsonObject.put("PaymentMode", c.getString(c.getColumnIndex("PaymentMode")));
					jsonObject.put("PaymentModeName", c.getString(c.getColumnIndex("PaymentModeName")));
					jsonObject.put("IsAudit", c.getString(c.getColumnIndex("IsAudit")));
					jsonObject.put("IsAuditName", c.getString(c.getColumnIndex("IsAuditName")));
					jsonObject.put("AuditID", c.getString(c.getColumnIndex("AuditID")));
					jsonObject.put("AuditName", c.getString(c.getColumnIndex("AuditName")));
					jsonObject.put("AuditDate", c.getString(c.getColumnIndex("AuditDate")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("IsDel", c.getString(c.getColumnIndex("IsDel")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					
					// Return lines are linked through WID and are not filtered by marker.
					String sql1 = "select * from withdraw_detail where WID=? ";
					String[] param = {c.getString(c.getColumnIndex("ID"))};
					Cursor cc = db.rawQuery(sql1, param);
					// Null only when cc is null; WithdrawDetail is then omitted.
					JSONArray jsonDArray = null;
					if(cc!=null){
						jsonDArray = new JSONArray();
						while(cc.moveToNext()){
							JSONObject jsonDObject = new JSONObject();
							jsonDObject.put("WID", cc.getString(cc.getColumnIndex("WID")));
							jsonDObject.put("ProductID", cc.getString(cc.getColumnIndex("ProductID")));
							jsonDObject.put("ProductName", cc.getString(cc.getColumnIndex("ProductName")));
							jsonDObject.put("UnitName", cc.getString(cc.getColumnIndex("UnitName")));
							jsonDObject.put("UnitPrice", cc.getString(cc.getColumnIndex("UnitPrice")));
							jsonDObject.put("Quantity", cc.getString(cc.getColumnIndex("Quantity")));
							jsonDObject.put("SubSum", cc.getString(cc.getColumnIndex("SubSum")));
							jsonDArray.put(jsonDObject);
						}
						// Closed per return.
						cc.close();
					}
					// Lines nested under "WithdrawDetail".
					jsonObject.put("WithdrawDetail", jsonDArray);
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "withdraw".
				jsonObject.put("withdraw", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 工作汇报
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getWorkReportData(String organid,long synchrono) throws Exception{
		// "" unless the work_report result maps in full.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iWorkReportSynchrono.
		String sql = "select * from work_report where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Reports have no child table. The approval state goes out as a code, its
					// name, the approver, a date and ApproveContent.
					jsonObject.put("ID", c.getString(c.getColumnIndex("ID")));
					jsonObject.put("ReportContent", c.getString(c.getColumnIndex("ReportContent")));
					jsonObject.put("ReportPlan", c.getString(c.getColumnIndex("ReportPlan")));
					jsonObject.put("ReportSort", c.getString(c.getColumnIndex("ReportSort")));
					jsonObject.put("ReportSortName", c.getString(c.getColumnIndex("ReportSortName")));
					jsonObject.put("IsApprove", c.getString(c.getColumnIndex("IsApprove")));
					jsonObject.put("IsApproveName", c.getString(c.getColumnIndex("IsApproveName")));
					jsonObject.put("ApproveID", c.getString(c.getColumnIndex("ApproveID")));
					jsonObject.put("ApproveName", c.getString(c.getColumnIndex("ApproveName")));
					jsonObject.put("ApproveDate", c.getString(c.getColumnIndex("ApproveDate")));
					jsonObject.put("ApproveContent", c.getString(c.getColumnIndex("ApproveContent")));
					jsonObject.put("Remark", c.getString(c.getColumnIndex("Remark")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("MakeDeptID", c.getString(c.getColumnIndex("MakeDeptID")));
					jsonObject.put("MakeDeptName", c.getString(c.getColumnIndex("MakeDeptName")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				// Segment key "work_report". This is the last segment that ends with the
				// separator.
				jsonObject.put("work_report", jsonArray);
				snstr = jsonObject.toString()+"&&";
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return snstr;
	}
	
	/**
	 * 产品/服务
	 * @param synchrono 
	 * @return String
	 * @throws Exception 
	 */
	private static String getProductData(String organid,long synchrono) throws Exception{
		// "" unless the product result maps in full. If it fails, the payload ends with the
		// separator left by work_report.
		String snstr = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Same filter, using iProductSynchrono.
		String sql = "select * from product where OrganID=? and SynchroNO>"+synchrono+" order by SynchroNO ";
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(organid)});
			if(c!=null){
				//创建一个存放json的数组
				JSONArray jsonArray = new JSONArray();
				while(c.moveToNext()){
					//创建一个json对象
					JSONObject jsonObject = new JSONObject();
					// Products are identified by ProductID, the value that the detail lines of
					// other readers send under ProductID.
					jsonObject.put("ProductID", c.getString(c.getColumnIndex("ProductID")));
					jsonObject.put("ProductName", c.getString(c.getColumnIndex("ProductName")));
					jsonObject.put("PYCode", c.getString(c.getColumnIndex("PYCode")));
					jsonObject.put("PSID", c.getString(c.getColumnIndex("PSID")));
					jsonObject.put("PSName", c.getString(c.getColumnIndex("PSName")));
					jsonObject.put("UnitName", c.getString(c.getColumnIndex("UnitName")));
					// SalePrice and BatchPrice are copied as text with no conversion.
					jsonObject.put("SalePrice", c.getString(c.getColumnIndex("SalePrice")));
					jsonObject.put("BatchPrice", c.getString(c.getColumnIndex("BatchPrice")));
					jsonObject.put("Memo", c.getString(c.getColumnIndex("Memo")));
					jsonObject.put("UseFlag", c.getString(c.getColumnIndex("UseFlag")));
					jsonObject.put("MakeID", c.getString(c.getColumnIndex("MakeID")));
					jsonObject.put("MakeName", c.getString(c.getColumnIndex("MakeName")));
					jsonObject.put("MakeDate", c.getString(c.getColumnIndex("MakeDate")));
					jsonObject.put("KeysContent", c.getString(c.getColumnIndex("KeysContent")));
					jsonObject.put("OrganID", c.getString(c.getColumnIndex("OrganID")));
					jsonObject.put("SynchroNO", c.getString(c.getColumnIndex("SynchroNO")));
					jsonArray.put(jsonObject);
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("product", jsonArray);
				// The only segment without "&&". This matches its last place in
				// getUploadDataToStr, so appending another reader after it, or moving it earlier,
				// would need the separator added here.
				snstr = jsonObject.toString();
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		// Returns "" or the product segment with no trailing separator.
		return snstr;
	}
}

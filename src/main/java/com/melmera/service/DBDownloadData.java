/*
 * Applies a downloaded server payload to the phone's SQLite database. dealOnloadDownPosData splits
 * the payload into "&&"-separated JSON chunks, reads the table name at the head of each chunk and
 * passes that chunk's row array to the matching write method. Each write method opens the database
 * file itself and runs one transaction over its array. For each row it updates the record found by
 * the table's key or inserts it, then stores the row's SynchroNO in data_synchro. Some tables also
 * rebuild a child table from a nested array in each row. A writer's exception rolls back only its
 * own table and is printed, not rethrown.
 */
package com.melmera.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Has no fields and needs no instance: every method is static and each write method takes its own
 * connection. Nothing carries from one call to the next except what has been committed to the
 * database file.
 */
public class DBDownloadData {

    /**
     * Handles chunks strictly in payload order and calls at most one write method per chunk. Each
     * writer commits on its own, so a later failure never undoes an earlier table. Parse errors
     * raised here are not caught and stop the remaining chunks: a chunk that is not a JSON object,
     * or one lacking an array under its own name. Failures inside a writer are swallowed there, so
     * the loop carries on after them.
     */
    public static void dealOnloadDownPosData(String downpos) throws Exception {
        // String.split takes a regex, but "&" has no special meaning in one, so this splits on the
        // literal pair. Trailing empty pieces are dropped: "A&&B&&" gives exactly two chunks, "A"
        // and "B".
        String[] arrayjson = downpos.split("&&");
        for (int i = 0; i < arrayjson.length; i++) {
            // Reads the table name from the raw text before parsing. It takes the part before the
            // first ":[" and removes braces and double quotes from it. For the chunk
            // {"dept":[{...}]} the split yields {"dept", and stripping leaves dept. The name is
            // right only when the chunk's first key is the one holding the array. A chunk with no
            // ":[" keeps its whole text, which after stripping matches no branch below.
            String objname = arrayjson[i].split("\\:\\[")[0].replace("{", "").replace("\"", "");
            // The whole chunk is parsed even when its name matches no branch, so a malformed chunk
            // with an unknown name still throws out of the dispatcher here.
            JSONTokener jsonParser = new JSONTokener(arrayjson[i]);
            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
            JSONObject json = (JSONObject) jsonParser.nextValue();
            // The checks are separate ifs on an exact, case-sensitive match. Each compares against
            // a different literal, so a chunk runs at most one writer, and a name that matches
            // none is skipped with no write at all. The array is fetched under objname itself,
            // which works because objname was read from that same key.
            if (objname.equals("affiche")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeAffiche(jsonArray);
            }
            // base_resource rows are matched on TagName plus TagSubKey rather than on an ID; see
            // writeBaseResource for how an existing pair is told apart from a new one.
            if (objname.equals("base_resource")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeBaseResource(jsonArray);
            }
            if (objname.equals("country_area")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeCountryArea(jsonArray);
            }
            if (objname.equals("customer")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeCustomer(jsonArray);
            }
            if (objname.equals("dept")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeDept(jsonArray);
            }
            if (objname.equals("func_mode")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeFuncMode(jsonArray);
            }
            if (objname.equals("money_log")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeMoneyLog(jsonArray);
            }
            if (objname.equals("organ")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeOrgan(jsonArray);
            }
            // Ten chunks also replace each header's line items in a child table, inside the same
            // transaction as the header: other_income, other_shipment_bill, product_income,
            // purchase_income, purchase_withdraw, sale_order, shipment_bill, stock_check,
            // stock_move and withdraw.
            if (objname.equals("other_income")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeOtherIncome(jsonArray);
            }
            if (objname.equals("other_shipment_bill")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeOtherShipmentBill(jsonArray);
            }
            if (objname.equals("payable")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writePayable(jsonArray);
            }
            if (objname.equals("product")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeProduct(jsonArray);
            }
            if (objname.equals("product_income")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeProductIncome(jsonArray);
            }
            // product_stockpile rows are matched on ProductID plus WarehouseID, so one product can
            // hold one row per warehouse.
            if (objname.equals("product_stockpile")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeProductStockpile(jsonArray);
            }
            if (objname.equals("product_struct")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeProductStruct(jsonArray);
            }
            if (objname.equals("provider")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeProvider(jsonArray);
            }
            if (objname.equals("purchase_income")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writePurchaseIncome(jsonArray);
            }
            if (objname.equals("purchase_withdraw")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writePurchaseWithdraw(jsonArray);
            }
            if (objname.equals("receivable")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeReceivable(jsonArray);
            }
            // role and users chunks also rebuild a child table, role_power and user_visit
            // respectively, but skip that rebuild when the nested field is an empty string.
            if (objname.equals("role")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeRole(jsonArray);
            }
            if (objname.equals("sale_order")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeSaleOrder(jsonArray);
            }
            if (objname.equals("shipment_bill")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeShipmentBill(jsonArray);
            }
            if (objname.equals("stock_check")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeStockCheck(jsonArray);
            }
            if (objname.equals("stock_move")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeStockMove(jsonArray);
            }
            if (objname.equals("task")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeTask(jsonArray);
            }
            if (objname.equals("users")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeUsers(jsonArray);
            }
            if (objname.equals("warehouse")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeWarehouse(jsonArray);
            }
            if (objname.equals("withdraw")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeWithdraw(jsonArray);
            }
            // Last branch; after it the loop moves to the next chunk whatever happened in the
            // writer, because each writer prints and swallows its own errors.
            if (objname.equals("work_report")) {
                JSONArray jsonArray = json.getJSONArray(objname);//获取JSON中的数组对象
                writeWorkReport(jsonArray);
            }
        }
    }

    /**
     * Counts the rows a query returns and closes its cursor before returning, even if getCount
     * throws, so no cursor outlives the call. A query with no match gives 0. The customer,
     * money_log and provider writers use this instead of keeping a cursor across loop passes.
     */
    private static int countRows(SQLiteDatabase idb, String sql, String[] args) {
        Cursor cursor = idb.rawQuery(sql, args);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Upserts affiche rows keyed by ID. Each object must carry every key its branch reads plus
     * SynchroNO; getString throws on a missing key, which ends the loop before the success mark
     * and so discards every row of this batch. Non-string JSON values come back as text, a JSON
     * null as the word null, so every column is bound as a string. An empty array commits an empty
     * transaction and changes nothing.
     */
    public static void writeAffiche(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        // Opened before the try, so a failure to open or to begin the transaction escapes to the
        // caller instead of being printed. openOrCreateDatabase makes an empty file if none
        // exists. The first statement then fails for a missing table and the batch rolls back.
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        // Groups every upsert and sync-number write of this call, so data_synchro's NewNo only
        // advances if all rows were stored as well.
        idb.beginTransaction();
        // Declared outside the loop so the finally block can close whichever cursor is open when
        // the loop ends or fails.
        Cursor cursor = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // A get followed by a cast: an element that is not a JSON object throws
                // ClassCastException, which the catch below treats like any other failure.
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from affiche where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                // Closes the previous row's cursor before the next query, so at most one is open
                // at a time; on the first pass the cursor is still null and nothing is closed.
                if (cursor != null) cursor.close();
                cursor = idb.rawQuery(sqlquery, selectParams);
                // Only existence matters; the cursor's rows are never read. A count above one
                // still takes the update branch, and that update then rewrites every row with this
                // ID.
                if (cursor.getCount() > 0) {//编辑
                    // The update touches five content columns. MakeDeptID, MakeDeptName, MakeDate,
                    // MakeID, MakeName, OrganID and OrganName keep the values written by the first
                    // insert.
                    String sqlU = "update affiche set AfficheTitle=?,AfficheContent=?,Ponderance=?,PonderanceName=?,IsBrowse=?  where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("AfficheTitle"),
                            jsonObj.getString("AfficheContent"),
                            jsonObj.getString("Ponderance"),
                            jsonObj.getString("PonderanceName"),
                            jsonObj.getString("IsBrowse"),
                            jsonObj.getString("ID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    String sql = "insert into affiche(ID,AfficheTitle,AfficheContent,Ponderance,PonderanceName,IsBrowse,MakeDeptID,MakeDeptName,MakeDate,MakeID,MakeName,OrganID,OrganName) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    // Values go in the order of the column list above, 13 columns and 13 values;
                    // adding or moving a column means editing both lists together.
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("AfficheTitle"),
                            jsonObj.getString("AfficheContent"),
                            jsonObj.getString("Ponderance"),
                            jsonObj.getString("PonderanceName"),
                            jsonObj.getString("IsBrowse"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("OrganID"),
                            jsonObj.getString("OrganName")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='affiche' ";
                // Runs for every row, so NewNo ends at the SynchroNO of the last array element,
                // not the largest. Rows carrying 5, 7 and 6 leave it at 6. If data_synchro has no
                // affiche row, the update matches nothing and raises no error.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();

        } catch (Exception e) {
            // Catching here leaves the transaction unmarked and stops the exception from going
            // further. The finally block still runs, ends the transaction and closes the database.
            e.printStackTrace();
        } finally {
            // The cursor is closed before the transaction ends and before the connection it
            // belongs to is closed.
            if (cursor != null) cursor.close();
            // Commits only if setTransactionSuccessful ran; after any caught exception it rolls
            // back every write made in this call.
            idb.endTransaction();
            // Each call closes its own connection, so the next writer the dispatcher calls opens
            // the file afresh.
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts base_resource rows keyed by the pair TagName and TagSubKey. Rows sharing a TagName
     * but differing in TagSubKey are separate records, and only an exact match on both is updated.
     * Only TagSubValue and TagOrder change on update; OrganID is set once, at insert. Any
     * exception rolls back this whole batch, as in the other writers.
     */
    public static void writeBaseResource(JSONArray jsonArray) throws Exception {
        // 手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor cursor = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from base_resource where TagName=? and TagSubKey=? ";
                // Both key parts bind in the same order as the placeholders in the query: TagName
                // first, TagSubKey second.
                String[] selectParams = new String[]{
                        jsonObj.getString("TagName"),
                        jsonObj.getString("TagSubKey")
                };
                if (cursor != null) cursor.close();
                cursor = idb.rawQuery(sqlquery, selectParams);
                // An existing pair gets its value and order replaced; the two key columns
                // themselves are never rewritten, so a pair can't be renamed through a download.
                if (cursor.getCount() > 0) {// 编辑
                    String sqlU = "update base_resource set TagSubValue=?,TagOrder=?  where TagName=? and TagSubKey=? ";
                    String[] params = new String[]{
                            jsonObj.getString("TagSubValue"),
                            jsonObj.getString("TagOrder"),
                            jsonObj.getString("TagName"),
                            jsonObj.getString("TagSubKey")
                    };
                    idb.execSQL(sqlU, params);
                } else {// 插入
                    String sql = "insert into base_resource(TagName,TagSubKey,TagSubValue,TagOrder,OrganID) values(?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("TagName"),
                            jsonObj.getString("TagSubKey"),
                            jsonObj.getString("TagSubValue"),
                            jsonObj.getString("TagOrder"),
                            jsonObj.getString("OrganID")
                    };
                    // Five values for five columns, key parts first and OrganID last.
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='base_resource' ";
                // NewNo for base_resource ends at the last row's SynchroNO. It is written inside
                // the transaction, so a failure on any later row undoes it too.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            // Printing the trace and returning normally means the dispatcher cannot tell this
            // batch was rolled back.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts country_area rows keyed by ID. The update sets every non-key column the insert sets
     * (AreaName, ParentID and Rank), so an existing row ends up the same as a fresh insert of the
     * same object. Rows are written in array order, and no check ties ParentID to an existing ID.
     */
    public static void writeCountryArea(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from country_area where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                // Query by ID; the previous pass's cursor was closed just above.
                c = idb.rawQuery(sqlquery, selectParams);
                // A match updates and no match inserts; the cursor is only counted, never read.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update country_area set AreaName=?,ParentID=?,Rank=?  where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("AreaName"),
                            jsonObj.getString("ParentID"),
                            jsonObj.getString("Rank"),
                            jsonObj.getString("ID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    String sql = "insert into country_area(ID,AreaName,ParentID,Rank) values(?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("AreaName"),
                            jsonObj.getString("ParentID"),
                            jsonObj.getString("Rank")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='country_area' ";
                // Per-row sync write for country_area; the last row's number is the one that
                // stays.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Teardown runs in the same order as every writer: cursor, then transaction, then
            // connection.
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts customer rows keyed by CID. The existence test goes through countRows, so no cursor
     * is tracked and the finally block only ends the transaction and closes the database. The
     * update rewrites 21 columns; MakeID, MakeName, MakeDate and OrganID are written only when the
     * row is first inserted.
     */
    public static void writeCustomer(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from customer where CID=? ";
                String[] selectParams = new String[]{jsonObj.getString("CID")};
                // countRows opens and closes its own cursor on each pass; a count of zero sends
                // the row to the insert branch.
                if (countRows(idb, sqlquery, selectParams) > 0) {//编辑
                    // CID is the last placeholder and so the last array element; the other 21
                    // values follow the SET list order.
                    String sqlU = "update customer set CName=?,Source=?,SourceName=?,Province=?,ProvinceName=?,City=?,CityName=?,Areas=?,AreasName=?,DetailAddr=?,PostCode=?,HomePage=?,Linkman=?,OfficeTel=?,Mobile=?,Fax=?,Email=?,MakeDeptID=?,Remark=?,IsDel=?,KeysContent=?  where CID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("CName"),
                            jsonObj.getString("Source"),
                            jsonObj.getString("SourceName"),
                            jsonObj.getString("Province"),
                            jsonObj.getString("ProvinceName"),
                            jsonObj.getString("City"),
                            jsonObj.getString("CityName"),
                            jsonObj.getString("Areas"),
                            jsonObj.getString("AreasName"),
                            jsonObj.getString("DetailAddr"),
                            jsonObj.getString("PostCode"),
                            jsonObj.getString("HomePage"),
                            jsonObj.getString("Linkman"),
                            jsonObj.getString("OfficeTel"),
                            jsonObj.getString("Mobile"),
                            jsonObj.getString("Fax"),
                            jsonObj.getString("Email"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("CID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    // 26 columns and 26 placeholders; the params below must stay in exactly this
                    // order.
                    String sql = "insert into customer(CID,CName,Source,SourceName,Province,ProvinceName,City,CityName,Areas,AreasName,DetailAddr,PostCode,HomePage,Linkman,OfficeTel,Mobile,Fax,Email,MakeDeptID,MakeID,MakeName,MakeDate,Remark,IsDel,KeysContent,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("CID"),
                            jsonObj.getString("CName"),
                            jsonObj.getString("Source"),
                            jsonObj.getString("SourceName"),
                            jsonObj.getString("Province"),
                            jsonObj.getString("ProvinceName"),
                            jsonObj.getString("City"),
                            jsonObj.getString("CityName"),
                            jsonObj.getString("Areas"),
                            jsonObj.getString("AreasName"),
                            jsonObj.getString("DetailAddr"),
                            jsonObj.getString("PostCode"),
                            jsonObj.getString("HomePage"),
                            jsonObj.getString("Linkman"),
                            jsonObj.getString("OfficeTel"),
                            jsonObj.getString("Mobile"),
                            jsonObj.getString("Fax"),
                            jsonObj.getString("Email"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='customer' ";
                // Also inside the transaction, so a row without a SynchroNO key undoes every
                // customer write of this call.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // No cursor to close here, since countRows closes each one it opens.
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts dept rows keyed by ID. An existing department only has DeptName replaced, while
     * OrganID is set on insert and kept afterward.
     */
    public static void writeDept(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from dept where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // Existence of the ID alone picks update or insert.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update dept set DeptName=?  where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("DeptName"),
                            jsonObj.getString("ID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    String sql = "insert into dept(ID,DeptName,OrganID) values(?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("DeptName"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='dept' ";
                // Moves the dept sync number to this row's SynchroNO.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts func_mode rows keyed by MenuClass rather than an ID. DefPower is stored only when a
     * MenuClass is first seen; later downloads change MenuName alone, so a new DefPower for an
     * existing row does not reach the database. Unlike most tables here, no OrganID is written.
     */
    public static void writeFuncMode(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath+"/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from func_mode where MenuClass=? ";
                String[] selectParams = new String[]{jsonObj.getString("MenuClass")};
                if(c!=null)c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // A match on MenuClass means update; otherwise all three fields are inserted.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update func_mode set MenuName=?  where MenuClass=? ";
                    String[] params = new String[]{
                            jsonObj.getString("MenuName"),
                            jsonObj.getString("MenuClass")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    // MenuName comes before MenuClass in this column list, and the values follow
                    // that order.
                    String sql = "insert into func_mode(MenuName,MenuClass,DefPower) values(?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("MenuName"),
                            jsonObj.getString("MenuClass"),
                            jsonObj.getString("DefPower")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='func_mode' ";
                // func_mode's sync number follows the last row processed.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(c!=null)c.close();
            idb.endTransaction();
            if(idb!=null)idb.close();
        }
    }

    /**
     * Upserts money_log rows keyed by ID, using countRows for the existence test. The update
     * rewrites all 13 content columns including the Make fields; only OrganID is fixed at insert
     * time.
     */
    public static void writeMoneyLog(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from money_log where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                // Any count above zero counts as existing; the ID is not checked for uniqueness.
                if (countRows(idb, sqlquery, selectParams) > 0) {//编辑
                    String sqlU = "update money_log set MLSort=?,ObjID=?,ObjName=?,BillNO=?,PaymentMode=?,PaymentModeName=?,MoneySum=?,Memo=?,MakeID=?,MakeName=?,MakeDate=?,MakeDeptID=?,MakeDeptName=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("MLSort"),
                            jsonObj.getString("ObjID"),
                            jsonObj.getString("ObjName"),
                            jsonObj.getString("BillNO"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("MoneySum"),
                            jsonObj.getString("Memo"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("ID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    // 15 columns, ID first and OrganID last.
                    String sql = "insert into money_log(ID,MLSort,ObjID,ObjName,BillNO,PaymentMode,PaymentModeName,MoneySum,Memo,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("MLSort"),
                            jsonObj.getString("ObjID"),
                            jsonObj.getString("ObjName"),
                            jsonObj.getString("BillNO"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("MoneySum"),
                            jsonObj.getString("Memo"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='money_log' ";
                // Sync write for money_log; the last row's SynchroNO is the one kept.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts organ rows keyed by OrganID. Six descriptive columns, among them Empower, UserCount,
     * ValiDate and Status, are refreshed on update and bound as strings like every other value.
     * MakeDate is set only on insert.
     */
    public static void writeOrgan(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from organ where OrganID=? ";
                String[] selectParams = new String[]{jsonObj.getString("OrganID")};
                if (c != null) c.close();
                // Existence of the OrganID picks the branch.
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update organ set OrganName=?,Empower=?,UserCount=?,ValiDate=?,Status=?,StatusName=?  where OrganID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("OrganName"),
                            jsonObj.getString("Empower"),
                            jsonObj.getString("UserCount"),
                            jsonObj.getString("ValiDate"),
                            jsonObj.getString("Status"),
                            jsonObj.getString("StatusName"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    String sql = "insert into organ(OrganID,OrganName,Empower,UserCount,ValiDate,Status,StatusName,MakeDate) values(?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("OrganID"),
                            jsonObj.getString("OrganName"),
                            jsonObj.getString("Empower"),
                            jsonObj.getString("UserCount"),
                            jsonObj.getString("ValiDate"),
                            jsonObj.getString("Status"),
                            jsonObj.getString("StatusName"),
                            jsonObj.getString("MakeDate")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='organ' ";
                // Sync number for organ, written per row inside the transaction.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts other_income headers keyed by ID and rebuilds their line items in
     * other_income_detail from each row's OtherIncomeDetail array. An existing header has its
     * lines deleted and every line in the array inserted again, so after a commit the local lines
     * equal the downloaded ones. A new header gets its lines inserted with no delete. Header, sync
     * number and lines share one transaction, so a bad line rolls back the whole batch.
     */
    public static void writeOtherIncome(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from other_income where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // Branch on whether the header ID exists; the cursor is only counted.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update other_income set WarehouseID=?,WarehouseName=?,Remark=?,IsAudit=?,IsAuditName=?,AuditID=?,AuditName=?,AuditDate=?,MakeID=?,MakeName=?,MakeDate=?,MakeDeptID=?,MakeDeptName=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("ID")
                    };
                    //先删除此单主的产品明细数据
                    String sqlD = "delete from other_income_detail where OIID=? ";
                    // The delete keys on the header ID, while inserted lines take their OIID from
                    // each detail object. The two must agree for a later download to clear the
                    // lines written now.
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    // Both statements run in the same transaction, so their relative order doesn't
                    // change the outcome. What matters is that the delete comes before the insert
                    // loop below, which would otherwise add every line a second time.
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 15 columns with OrganID last; OrganID is written only here, never by the
                    // update.
                    String sql = "insert into other_income(ID,WarehouseID,WarehouseName,Remark,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='other_income' ";
                // Written before the lines are inserted, but a failure in the line loop still
                // rolls it back, since everything here is one transaction.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入产品明细数据
                String otherincomedetail = jsonObj.getString("OtherIncomeDetail");
                // getString returns the nested value as text whether the server sent a JSON array
                // or a string holding one, and new JSONArray parses either. An empty string does
                // not parse and rolls back the batch. An empty array [] simply leaves the header
                // with no lines.
                JSONArray jsonSOArray = new JSONArray(otherincomedetail);//获取JSON中的数组对象
                // Line count read once; the loop runs zero times for an empty array.
                int iSize = jsonSOArray.length();
                for (int d = 0; d < iSize; d++) {
                    // getJSONObject throws if an element is not an object, which also aborts the
                    // batch.
                    JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                    String sql3 = "insert into other_income_detail(OIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values(?,?,?,?,?,?,?)";
                    String[] parms3 = new String[]{
                            jsonDObj.getString("OIID"),
                            jsonDObj.getString("ProductID"),
                            jsonDObj.getString("ProductName"),
                            jsonDObj.getString("UnitName"),
                            jsonDObj.getString("UnitPrice"),
                            jsonDObj.getString("Quantity"),
                            jsonDObj.getString("SubSum")
                    };
                    // One insert per line. Lines have no key lookup, so an entry repeated in the
                    // array becomes a repeated row.
                    idb.execSQL(sql3, parms3);
                }
                //结束插入产品明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Uses the same header-and-lines pattern as other_income, for other_shipment_bill and
     * other_shipment_bill_detail. The header also carries TotalSum and KeysContent, both refreshed
     * on update; OrganID is set only on insert. Lines are linked through OSID, which must equal
     * the header ID for the delete on the next download to find them.
     */
    public static void writeOtherShipmentBill(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from other_shipment_bill where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // An existing header takes the update-and-clear path; a new one goes straight to
                // insert.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update other_shipment_bill set WarehouseID=?,WarehouseName=?,TotalSum=?,Remark=?,IsAudit=?,IsAuditName=?,AuditID=?,AuditName=?,AuditDate=?,MakeID=?,MakeName=?,MakeDate=?,MakeDeptID=?,MakeDeptName=?,KeysContent=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("ID")
                    };
                    //先删除此单主的产品明细数据
                    String sqlD = "delete from other_shipment_bill_detail where OSID=? ";
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    // Header update first, then all of its old lines removed, before the loop
                    // below inserts them again.
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 17 columns; KeysContent sits between MakeDeptName and OrganID in both the
                    // column list and the values.
                    String sql = "insert into other_shipment_bill(ID,WarehouseID,WarehouseName,TotalSum,Remark,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='other_shipment_bill' ";
                // other_shipment_bill sync number, inside the same transaction as the lines that
                // follow.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入产品明细数据
                String OtherShipmentBillDetail = jsonObj.getString("OtherShipmentBillDetail");
                // The nested list arrives under OtherShipmentBillDetail and is parsed from its
                // text form, so an empty string rolls back while [] inserts nothing.
                JSONArray jsonSOArray = new JSONArray(OtherShipmentBillDetail);//获取JSON中的数组对象
                int iSize = jsonSOArray.length();
                for (int d = 0; d < iSize; d++) {
                    JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                    // Each line stores seven fields, its own OSID first.
                    String sql3 = "insert into other_shipment_bill_detail(OSID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values(?,?,?,?,?,?,?)";
                    String[] parms3 = new String[]{
                            jsonDObj.getString("OSID"),
                            jsonDObj.getString("ProductID"),
                            jsonDObj.getString("ProductName"),
                            jsonDObj.getString("UnitName"),
                            jsonDObj.getString("UnitPrice"),
                            jsonDObj.getString("Quantity"),
                            jsonDObj.getString("SubSum")
                    };
                    idb.execSQL(sql3, parms3);
                }
                //结束插入产品明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts payable rows keyed by BillNo instead of an ID. The update refreshes 14 columns,
     * including AlreadySum and the close fields; OrganID is written only on insert. There is no
     * child table.
     */
    public static void writePayable(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from payable where BillNo=? ";
                String[] selectParams = new String[]{jsonObj.getString("BillNo")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // BillNo found means update; otherwise insert.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update payable set PID=?,ProviderName=?,PayableSum=?,PaymentMode=?,PaymentModeName=?,PayableDescribe=?,AlreadySum=?,IsClose=?,IsCloseName=?,CloseDate=?,MakeID=?,MakeName=?,MakeDate=?,MakeDeptID=?  where BillNo=? ";
                    String[] params = new String[]{
                            jsonObj.getString("PID"),
                            jsonObj.getString("ProviderName"),
                            jsonObj.getString("PayableSum"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("PayableDescribe"),
                            jsonObj.getString("AlreadySum"),
                            jsonObj.getString("IsClose"),
                            jsonObj.getString("IsCloseName"),
                            jsonObj.getString("CloseDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("BillNo")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    // 16 columns, BillNo first and OrganID last.
                    String sql = "insert into payable(BillNo,PID,ProviderName,PayableSum,PaymentMode,PaymentModeName,PayableDescribe,AlreadySum,IsClose,IsCloseName,CloseDate,MakeID,MakeName,MakeDate,MakeDeptID,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("BillNo"),
                            jsonObj.getString("PID"),
                            jsonObj.getString("ProviderName"),
                            jsonObj.getString("PayableSum"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("PayableDescribe"),
                            jsonObj.getString("AlreadySum"),
                            jsonObj.getString("IsClose"),
                            jsonObj.getString("IsCloseName"),
                            jsonObj.getString("CloseDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='payable' ";
                // payable sync number; the last row wins.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts product rows keyed by ProductID. The update refreshes 13 columns such as the two
     * prices, UseFlag and KeysContent; OrganID is fixed at insert. Stock quantities are not
     * touched here; they arrive through product_stockpile.
     */
    public static void writeProduct(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from product where ProductID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ProductID")};
                if (c != null) c.close();
                // Lookup by ProductID, after the previous cursor was closed.
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update product set ProductName=?,PYCode=?,PSID=?,PSName=?,UnitName=?,SalePrice=?,BatchPrice=?,Memo=?,UseFlag=?,MakeID=?,MakeName=?,MakeDate=?,KeysContent=? where ProductID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("ProductName"),
                            jsonObj.getString("PYCode"),
                            jsonObj.getString("PSID"),
                            jsonObj.getString("PSName"),
                            jsonObj.getString("UnitName"),
                            jsonObj.getString("SalePrice"),
                            jsonObj.getString("BatchPrice"),
                            jsonObj.getString("Memo"),
                            jsonObj.getString("UseFlag"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("ProductID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    // 15 columns, ProductID first and OrganID last.
                    String sql = "insert into product(ProductID,ProductName,PYCode,PSID,PSName,UnitName,SalePrice,BatchPrice,Memo,UseFlag,MakeID,MakeName,MakeDate,KeysContent,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ProductID"),
                            jsonObj.getString("ProductName"),
                            jsonObj.getString("PYCode"),
                            jsonObj.getString("PSID"),
                            jsonObj.getString("PSName"),
                            jsonObj.getString("UnitName"),
                            jsonObj.getString("SalePrice"),
                            jsonObj.getString("BatchPrice"),
                            jsonObj.getString("Memo"),
                            jsonObj.getString("UseFlag"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='product' ";
                // product sync number.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Header-and-lines upsert for product_income, with lines in product_income_detail linked by
     * PIID. KeysContent and OrganID are written only when a header is inserted; the update list
     * leaves both out. Lines are replaced with the same delete-then-reinsert order as in the other
     * document tables.
     */
    public static void writeProductIncome(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from product_income where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {//编辑
                    // 14 columns in the SET list, with ID as the 15th value for the WHERE clause.
                    String sqlU = "update product_income set WarehouseID=?,WarehouseName=?,Remark=?,TotalSum=?,IsAudit=?,IsAuditName=?,AuditID=?,AuditName=?,AuditDate=?,MakeID=?,MakeName=?,MakeDate=?,MakeDeptID=?,MakeDeptName=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("ID")
                    };
                    //先删除此单主的产品明细数据
                    String sqlD = "delete from product_income_detail where PIID=? ";
                    // The delete uses the header ID, while lines carry PIID from their own
                    // objects; the two must be equal.
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 17 columns, including KeysContent and OrganID.
                    String sql = "insert into product_income(ID,WarehouseID,WarehouseName,Remark,TotalSum,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='product_income' ";
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入产品明细数据
                String productincomedetail = jsonObj.getString("ProductIncomeDetail");
                // Parsed from ProductIncomeDetail; an empty string fails and rolls back, an empty
                // array inserts no lines.
                JSONArray jsonSOArray = new JSONArray(productincomedetail);//获取JSON中的数组对象
                int iSize = jsonSOArray.length();
                for (int d = 0; d < iSize; d++) {
                    JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                    // product_income_detail shares the PIID column name with
                    // purchase_income_detail, but the two are separate tables written by separate
                    // methods.
                    String sql3 = "insert into product_income_detail(PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values(?,?,?,?,?,?,?)";
                    String[] parms3 = new String[]{
                            jsonDObj.getString("PIID"),
                            jsonDObj.getString("ProductID"),
                            jsonDObj.getString("ProductName"),
                            jsonDObj.getString("UnitName"),
                            jsonDObj.getString("UnitPrice"),
                            jsonDObj.getString("Quantity"),
                            jsonDObj.getString("SubSum")
                    };
                    idb.execSQL(sql3, parms3);
                }
                //结束插入产品明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts stock levels keyed by ProductID and WarehouseID together: the same product in
     * warehouses W1 and W2 is two rows. An existing pair only has Stockpile and PrepareOut
     * replaced; names, IsLock and OrganID are set once, when the pair is first inserted.
     * Quantities are overwritten with the downloaded values, not added to.
     */
    public static void writeProductStockpile(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from product_stockpile where ProductID=? and WarehouseID=? ";
                // The trailing comma after the second element is legal Java; the array still has
                // exactly two entries.
                String[] selectParams = new String[]{
                        jsonObj.getString("ProductID"),
                        jsonObj.getString("WarehouseID"),
                };
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {// 编辑
                    // Both key parts are the last two values, matching the WHERE clause order.
                    String sqlU = "update product_stockpile set Stockpile=?,PrepareOut=? where ProductID=? and WarehouseID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("Stockpile"),
                            jsonObj.getString("PrepareOut"),
                            jsonObj.getString("ProductID"),
                            jsonObj.getString("WarehouseID")
                    };
                    idb.execSQL(sqlU, params);
                } else {// 插入
                    // Productid in the column list names the same column as ProductID in the
                    // lookup, because SQLite matches column names regardless of case.
                    String sql = "insert into product_stockpile(Productid,ProductName,UnitName,WarehouseID,WarehouseName,Stockpile,PrepareOut,IsLock,OrganID) values(?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ProductID"),
                            jsonObj.getString("ProductName"),
                            jsonObj.getString("UnitName"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("Stockpile"),
                            jsonObj.getString("PrepareOut"),
                            jsonObj.getString("IsLock"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='product_stockpile' ";
                // product_stockpile sync number.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts product_struct rows keyed by StructCode. Only SortName changes on update, and
     * OrganID is written at insert only.
     */
    public static void writeProductStruct(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from product_struct where StructCode=? ";
                String[] selectParams = new String[]{jsonObj.getString("StructCode")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // A match on StructCode picks the update.
                if (c.getCount() > 0) {// 编辑
                    String sqlU = "update product_struct set SortName=? where StructCode=? ";
                    String[] params = new String[]{
                            jsonObj.getString("SortName"),
                            jsonObj.getString("StructCode")
                    };
                    idb.execSQL(sqlU, params);
                } else {// 插入
                    String sql = "insert into product_struct(StructCode,SortName,OrganID) values(?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("StructCode"),
                            jsonObj.getString("SortName"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='product_struct' ";
                // product_struct sync number.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts provider rows keyed by PID, using countRows for the existence test. The update
     * rewrites 25 columns, the Make fields included; only OrganID is set once, at insert. There is
     * no detail table.
     */
    public static void writeProvider(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from provider where PID=? ";
                String[] selectParams = new String[]{jsonObj.getString("PID")};
                // A PID that already exists, once or more, is updated.
                if (countRows(idb, sqlquery, selectParams) > 0) {//编辑
                    String sqlU = "update provider set PName=?,TaxCode=?,Corporation=?,PLinkman=?,Tel=?,Fax=?,Mobile=?,Email=?,PostCode=?,DetailAddr=?,HomePage=?,Province=?,ProvinceName=?,City=?,CityName=?,Areas=?,AreasName=?,MakeID=?,MakeName=?,MakeDeptID=?,MakeDeptName=?,MakeDate=?,Remark=?,IsDel=?,KeysContent=?  where PID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("PName"),
                            jsonObj.getString("TaxCode"),
                            jsonObj.getString("Corporation"),
                            jsonObj.getString("PLinkman"),
                            jsonObj.getString("Tel"),
                            jsonObj.getString("Fax"),
                            jsonObj.getString("Mobile"),
                            jsonObj.getString("Email"),
                            jsonObj.getString("PostCode"),
                            jsonObj.getString("DetailAddr"),
                            jsonObj.getString("HomePage"),
                            jsonObj.getString("Province"),
                            jsonObj.getString("ProvinceName"),
                            jsonObj.getString("City"),
                            jsonObj.getString("CityName"),
                            jsonObj.getString("Areas"),
                            jsonObj.getString("AreasName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("PID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    // 27 columns; OrganID comes before KeysContent here, and the params keep that
                    // order.
                    String sql = "insert into provider(PID,PName,TaxCode,Corporation,PLinkman,Tel,Fax,Mobile,Email,PostCode,DetailAddr,HomePage,Province,ProvinceName,City,CityName,Areas,AreasName,MakeID,MakeName,MakeDeptID,MakeDeptName,MakeDate,Remark,IsDel,OrganID,KeysContent) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("PID"),
                            jsonObj.getString("PName"),
                            jsonObj.getString("TaxCode"),
                            jsonObj.getString("Corporation"),
                            jsonObj.getString("PLinkman"),
                            jsonObj.getString("Tel"),
                            jsonObj.getString("Fax"),
                            jsonObj.getString("Mobile"),
                            jsonObj.getString("Email"),
                            jsonObj.getString("PostCode"),
                            jsonObj.getString("DetailAddr"),
                            jsonObj.getString("HomePage"),
                            jsonObj.getString("Province"),
                            jsonObj.getString("ProvinceName"),
                            jsonObj.getString("City"),
                            jsonObj.getString("CityName"),
                            jsonObj.getString("Areas"),
                            jsonObj.getString("AreasName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("OrganID"),
                            jsonObj.getString("KeysContent")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='provider' ";
                // provider sync number.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Header-and-lines upsert for purchase_income, with lines in purchase_income_detail linked by
     * PIID. The update refreshes 28 columns, including the audit and ratify fields and IsDel; only
     * OrganID is insert-only. Lines are replaced by delete-then-reinsert inside the batch
     * transaction.
     */
    public static void writePurchaseIncome(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from purchase_income where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // Existence of the header ID chooses update-and-clear or plain insert.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update purchase_income set WarehouseID=?,WarehouseName=?,ProviderID=?,ProviderName=?,PLinkman=?,Mobile=?,PaymentMode=?,PaymentModeName=?,IncomeDate=?,TotalSum=?,Remark=?,IsAudit=?,IsAuditName=?,AuditID=?,AuditName=?,AuditDate=?,IsRatify=?,IsRatifyName=?,RatifyID=?,RatifyName=?,RatifyDate=?,MakeDeptID=?,MakeDeptName=?,MakeID=?,MakeName=?,MakeDate=?,KeysContent=?,IsDel=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("ProviderID"),
                            jsonObj.getString("ProviderName"),
                            jsonObj.getString("PLinkman"),
                            jsonObj.getString("Mobile"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("IncomeDate"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("IsRatify"),
                            jsonObj.getString("IsRatifyName"),
                            jsonObj.getString("RatifyID"),
                            jsonObj.getString("RatifyName"),
                            jsonObj.getString("RatifyDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("ID")
                    };
                    //先删除此单主的产品明细数据
                    String sqlD = "delete from purchase_income_detail where PIID=? ";
                    // The delete is keyed by the header ID, so each line's PIID must equal it.
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 30 columns, ending with OrganID then IsDel.
                    String sql = "insert into purchase_income(ID,WarehouseID,WarehouseName,ProviderID,ProviderName,PLinkman,Mobile,PaymentMode,PaymentModeName,IncomeDate,TotalSum,Remark,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,IsRatify,IsRatifyName,RatifyID,RatifyName,RatifyDate,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,KeysContent,OrganID,IsDel) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("ProviderID"),
                            jsonObj.getString("ProviderName"),
                            jsonObj.getString("PLinkman"),
                            jsonObj.getString("Mobile"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("IncomeDate"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("IsRatify"),
                            jsonObj.getString("IsRatifyName"),
                            jsonObj.getString("RatifyID"),
                            jsonObj.getString("RatifyName"),
                            jsonObj.getString("RatifyDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("OrganID"),
                            jsonObj.getString("IsDel")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='purchase_income' ";
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入产品明细数据
                String PurchaseIncomeDetail = jsonObj.getString("PurchaseIncomeDetail");
                // The nested lines arrive under PurchaseIncomeDetail and are parsed from their
                // text.
                JSONArray jsonSOArray = new JSONArray(PurchaseIncomeDetail);//获取JSON中的数组对象
                int iSize = jsonSOArray.length();
                for (int d = 0; d < iSize; d++) {
                    JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                    String sql3 = "insert into purchase_income_detail(PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values(?,?,?,?,?,?,?)";
                    String[] parms3 = new String[]{
                            jsonDObj.getString("PIID"),
                            jsonDObj.getString("ProductID"),
                            jsonDObj.getString("ProductName"),
                            jsonDObj.getString("UnitName"),
                            jsonDObj.getString("UnitPrice"),
                            jsonDObj.getString("Quantity"),
                            jsonDObj.getString("SubSum")
                    };
                    // One insert per line, in array order.
                    idb.execSQL(sql3, parms3);
                }
                //结束插入产品明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Header-and-lines upsert for purchase_withdraw, with lines in purchase_withdraw_detail linked
     * by PWID. The update refreshes 23 columns, from the provider and warehouse fields through the
     * audit fields and IsDel; OrganID is insert-only.
     */
    public static void writePurchaseWithdraw(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from purchase_withdraw where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {//编辑
                    // 23 SET columns, with ID as the 24th value.
                    String sqlU = "update purchase_withdraw set ProviderID=?,ProviderName=?,PLinkman=?,Mobile=?,DetailAddr=?,WarehouseID=?,WarehouseName=?,MakeDeptID=?,MakeDeptName=?,MakeID=?,MakeName=?,MakeDate=?,WithdrawCause=?,TotalSum=?,PaymentMode=?,PaymentModeName=?,IsAudit=?,IsAuditName=?,AuditID=?,AuditName=?,AuditDate=?,KeysContent=?,IsDel=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("ProviderID"),
                            jsonObj.getString("ProviderName"),
                            jsonObj.getString("PLinkman"),
                            jsonObj.getString("Mobile"),
                            jsonObj.getString("DetailAddr"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("WithdrawCause"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("ID")
                    };
                    //先删除此单主的产品明细数据
                    String sqlD = "delete from purchase_withdraw_detail where PWID=? ";
                    // Clears the old purchase_withdraw_detail lines for this ID before the
                    // reinsertion below.
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 25 columns, OrganID last.
                    String sql = "insert into purchase_withdraw(ID,ProviderID,ProviderName,PLinkman,Mobile,DetailAddr,WarehouseID,WarehouseName,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,WithdrawCause,TotalSum,PaymentMode,PaymentModeName,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,KeysContent,IsDel,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("ProviderID"),
                            jsonObj.getString("ProviderName"),
                            jsonObj.getString("PLinkman"),
                            jsonObj.getString("Mobile"),
                            jsonObj.getString("DetailAddr"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("WithdrawCause"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='purchase_withdraw' ";
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入产品明细数据
                String PurchaseWithdrawDetail = jsonObj.getString("PurchaseWithdrawDetail");
                // Parsed from PurchaseWithdrawDetail; an empty array leaves the header with no
                // lines.
                JSONArray jsonSOArray = new JSONArray(PurchaseWithdrawDetail);//获取JSON中的数组对象
                int iSize = jsonSOArray.length();
                for (int d = 0; d < iSize; d++) {
                    JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                    // Seven line fields, PWID first.
                    String sql3 = "insert into purchase_withdraw_detail(PWID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values(?,?,?,?,?,?,?)";
                    String[] parms3 = new String[]{
                            jsonDObj.getString("PWID"),
                            jsonDObj.getString("ProductID"),
                            jsonDObj.getString("ProductName"),
                            jsonDObj.getString("UnitName"),
                            jsonDObj.getString("UnitPrice"),
                            jsonDObj.getString("Quantity"),
                            jsonDObj.getString("SubSum")
                    };
                    idb.execSQL(sql3, parms3);
                }
                //结束插入产品明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts receivable rows keyed by BillNo, in the same shape as payable but with customer CID
     * and CName in place of the provider fields. OrganID is set only on insert.
     */
    public static void writeReceivable(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from receivable where BillNo=? ";
                String[] selectParams = new String[]{jsonObj.getString("BillNo")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // BillNo found means update.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update receivable set CID=?,CName=?,ReceivableSum=?,PaymentMode=?,PaymentModeName=?,ReceivableDescribe=?,AlreadySum=?,IsClose=?,IsCloseName=?,CloseDate=?,MakeID=?,MakeName=?,MakeDate=?,MakeDeptID=?  where BillNo=? ";
                    String[] params = new String[]{
                            jsonObj.getString("CID"),
                            jsonObj.getString("CName"),
                            jsonObj.getString("ReceivableSum"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("ReceivableDescribe"),
                            jsonObj.getString("AlreadySum"),
                            jsonObj.getString("IsClose"),
                            jsonObj.getString("IsCloseName"),
                            jsonObj.getString("CloseDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("BillNo")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    // 16 columns, BillNo first.
                    String sql = "insert into receivable(BillNo,CID,CName,ReceivableSum,PaymentMode,PaymentModeName,ReceivableDescribe,AlreadySum,IsClose,IsCloseName,CloseDate,MakeID,MakeName,MakeDate,MakeDeptID,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("BillNo"),
                            jsonObj.getString("CID"),
                            jsonObj.getString("CName"),
                            jsonObj.getString("ReceivableSum"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("ReceivableDescribe"),
                            jsonObj.getString("AlreadySum"),
                            jsonObj.getString("IsClose"),
                            jsonObj.getString("IsCloseName"),
                            jsonObj.getString("CloseDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='receivable' ";
                // receivable sync number.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts role rows and rebuilds their role_power entries from each row's RolePower array. The
     * existence check matches ID and OrganID together, while the update and the role_power delete
     * match ID alone. When RolePower is an empty string, the rebuild is skipped. An existing role
     * then keeps no role_power rows, since they were just deleted.
     */
    public static void writeRole(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                // ID and OrganID bind into the lookup in that order.
                String sqlquery = "select * from role where ID=? and OrganID=? ";
                String[] selectParams = new String[]{
                        jsonObj.getString("ID"),
                        jsonObj.getString("OrganID")
                };
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {//编辑
                    // Only RoleName is refreshed; OrganID keeps its inserted value.
                    String sqlU = "update role set RoleName=?  where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("RoleName"),
                            jsonObj.getString("ID")
                    };
                    //先删除此角色下的功能明细数据
                    String sqlD = "delete from role_power where RoleID=? ";
                    // Deletes every role_power row with this RoleID before any new rows are added
                    // below.
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    String sql = "insert into role(ID,RoleName,OrganID) values(?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("RoleName"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='role' ";
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入功能明细数据
                if (jsonObj.getString("RolePower").length() > 0) {
                    // The length check just above works on the raw text: "" skips this block,
                    // while "[]" gets here and parses to an empty array with no inserts.
                    JSONArray jsonSOArray = new JSONArray(jsonObj.getString("RolePower"));//获取JSON中的数组对象
                    int iSize = jsonSOArray.length();
                    for (int d = 0; d < iSize; d++) {
                        JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                        // Each power row takes RoleID and OrganID from its own object, not from
                        // the role row.
                        String sql3 = "insert into role_power(RoleID,MenuName,MenuClass,IsPower,OrganID) values(?,?,?,?,?)";
                        String[] parms3 = new String[]{
                                jsonDObj.getString("RoleID"),
                                jsonDObj.getString("MenuName"),
                                jsonDObj.getString("MenuClass"),
                                jsonDObj.getString("IsPower"),
                                jsonDObj.getString("OrganID")
                        };
                        idb.execSQL(sql3, parms3);
                    }
                }
                //结束插入功能明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Header-and-lines upsert for sale_order, with lines in sale_order_detail linked by SOID. The
     * update refreshes 27 columns, including TotalSum, CardSum, CashSum and IsDel; OrganID is
     * insert-only.
     */
    public static void writeSaleOrder(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from sale_order where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {//编辑
                    // 27 SET columns, then ID.
                    String sqlU = "update sale_order set SOSort=?,CID=?,CName=?,WarehouseID=?,WarehouseName=?,RequestDate=?,TotalSum=?,CardSum=?,CashSum=?,PaymentMode=?,PaymentModeName=?,TransportAddr=?,ReceiveMan=?,Tel=?,MakeDeptID=?,MakeDeptName=?,MakeID=?,MakeName=?,MakeDate=?,Remark=?,IsAudit=?,IsAuditName=?,AuditID=?,AuditName=?,AuditDate=?,KeysContent=?,IsDel=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("SOSort"),
                            jsonObj.getString("CID"),
                            jsonObj.getString("CName"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("RequestDate"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("CardSum"),
                            jsonObj.getString("CashSum"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("TransportAddr"),
                            jsonObj.getString("ReceiveMan"),
                            jsonObj.getString("Tel"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("ID")
                    };
                    //先删除此单主的产品明细数据
                    String sqlD = "delete from sale_order_detail where SOID=? ";
                    // The old sale_order_detail lines for this ID are removed ahead of the
                    // reinsertion.
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 29 columns. IsDel comes before KeysContent here, unlike in the update list,
                    // and the params follow this order.
                    String sql = "insert into sale_order(ID,SOSort,CID,CName,WarehouseID,WarehouseName,RequestDate,TotalSum,CardSum,CashSum,PaymentMode,PaymentModeName,TransportAddr,ReceiveMan,Tel,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,Remark,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,IsDel,KeysContent,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("SOSort"),
                            jsonObj.getString("CID"),
                            jsonObj.getString("CName"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("RequestDate"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("CardSum"),
                            jsonObj.getString("CashSum"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("TransportAddr"),
                            jsonObj.getString("ReceiveMan"),
                            jsonObj.getString("Tel"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='sale_order' ";
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入产品明细数据
                String saleorderdetail = jsonObj.getString("SaleOrderDetail");
                // Lines arrive under SaleOrderDetail.
                JSONArray jsonSOArray = new JSONArray(saleorderdetail);//获取JSON中的数组对象
                int iSize = jsonSOArray.length();
                for (int d = 0; d < iSize; d++) {
                    JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                    // Seven fields per line, SOID first.
                    String sql3 = "insert into sale_order_detail(SOID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values(?,?,?,?,?,?,?)";
                    String[] parms3 = new String[]{
                            jsonDObj.getString("SOID"),
                            jsonDObj.getString("ProductID"),
                            jsonDObj.getString("ProductName"),
                            jsonDObj.getString("UnitName"),
                            jsonDObj.getString("UnitPrice"),
                            jsonDObj.getString("Quantity"),
                            jsonDObj.getString("SubSum")
                    };
                    idb.execSQL(sql3, parms3);
                }
                //结束插入产品明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Header-and-lines upsert for shipment_bill, with lines in shipment_bill_detail linked by
     * SBID. Unlike the other line tables, these lines hold only product, unit and quantity, with
     * no price or subtotal. OrganID is insert-only.
     */
    public static void writeShipmentBill(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from shipment_bill where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {//编辑
                    // 24 SET columns, ID last.
                    String sqlU = "update shipment_bill set WarehouseID=?,WarehouseName=?,BSortName=?,CID=?,CName=?,Linkman=?,Tel=?,ReceiveAddr=?,RequireDate=?,TransportMode=?,TransportModeName=?,TransportNum=?,Remark=?,IsAudit=?,IsAuditName=?,AuditID=?,AuditName=?,AuditDate=?,MakeID=?,MakeName=?,MakeDate=?,MakeDeptID=?,MakeDeptName=?,KeysContent=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("BSortName"),
                            jsonObj.getString("CID"),
                            jsonObj.getString("CName"),
                            jsonObj.getString("Linkman"),
                            jsonObj.getString("Tel"),
                            jsonObj.getString("ReceiveAddr"),
                            jsonObj.getString("RequireDate"),
                            jsonObj.getString("TransportMode"),
                            jsonObj.getString("TransportModeName"),
                            jsonObj.getString("TransportNum"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("ID")
                    };
                    //先删除此单主的产品明细数据
                    String sqlD = "delete from shipment_bill_detail where SBID=? ";
                    // Deletes by header ID; each line's SBID must match it.
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 26 columns, OrganID last.
                    String sql = "insert into shipment_bill(ID,WarehouseID,WarehouseName,BSortName,CID,CName,Linkman,Tel,ReceiveAddr,RequireDate,TransportMode,TransportModeName,TransportNum,Remark,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("BSortName"),
                            jsonObj.getString("CID"),
                            jsonObj.getString("CName"),
                            jsonObj.getString("Linkman"),
                            jsonObj.getString("Tel"),
                            jsonObj.getString("ReceiveAddr"),
                            jsonObj.getString("RequireDate"),
                            jsonObj.getString("TransportMode"),
                            jsonObj.getString("TransportModeName"),
                            jsonObj.getString("TransportNum"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='shipment_bill' ";
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入产品明细数据
                String ShipmentBillDetail = jsonObj.getString("ShipmentBillDetail");
                JSONArray jsonSOArray = new JSONArray(ShipmentBillDetail);//获取JSON中的数组对象
                int iSize = jsonSOArray.length();
                for (int d = 0; d < iSize; d++) {
                    JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                    // Five columns and five values per line.
                    String sql3 = "insert into shipment_bill_detail(SBID,ProductID,ProductName,UnitName,Quantity) values(?,?,?,?,?)";
                    String[] parms3 = new String[]{
                            jsonDObj.getString("SBID"),
                            jsonDObj.getString("ProductID"),
                            jsonDObj.getString("ProductName"),
                            jsonDObj.getString("UnitName"),
                            jsonDObj.getString("Quantity")
                    };
                    idb.execSQL(sql3, parms3);
                }
                //结束插入产品明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Header-and-lines upsert for stock_check, with lines in stock_check_detail linked by SCID.
     * Each line records ReckonQuantity and CheckQuantity rather than a quantity and subtotal.
     * OrganID is set on insert only.
     */
    public static void writeStockCheck(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from stock_check where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {//编辑
                    // 15 SET columns, then ID.
                    String sqlU = "update stock_check set WarehouseID=?,WarehouseName=?,MakeDeptID=?,MakeDeptName=?,MakeID=?,MakeName=?,MakeDate=?,Memo=?,IsAudit=?,IsAuditName=?,AuditID=?,AuditName=?,AuditDate=?,KeysContent=?,IsDel=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("Memo"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("ID")
                    };
                    //先删除此单主的产品明细数据
                    String sqlD = "delete from stock_check_detail where SCID=? ";
                    // Clears the old count lines for this ID.
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 17 columns, OrganID last.
                    String sql = "insert into stock_check(ID,WarehouseID,WarehouseName,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,Memo,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,KeysContent,IsDel,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("Memo"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='stock_check' ";
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入产品明细数据
                String StockCheckDetail = jsonObj.getString("StockCheckDetail");
                JSONArray jsonSOArray = new JSONArray(StockCheckDetail);//获取JSON中的数组对象
                int iSize = jsonSOArray.length();
                for (int d = 0; d < iSize; d++) {
                    JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                    // Seven fields per line, SCID first.
                    String sql3 = "insert into stock_check_detail(SCID,ProductID,ProductName,UnitName,UnitPrice,ReckonQuantity,CheckQuantity) values(?,?,?,?,?,?,?)";
                    String[] parms3 = new String[]{
                            jsonDObj.getString("SCID"),
                            jsonDObj.getString("ProductID"),
                            jsonDObj.getString("ProductName"),
                            jsonDObj.getString("UnitName"),
                            jsonDObj.getString("UnitPrice"),
                            jsonDObj.getString("ReckonQuantity"),
                            jsonDObj.getString("CheckQuantity")
                    };
                    idb.execSQL(sql3, parms3);
                }
                //结束插入产品明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Header-and-lines upsert for stock_move, whose header names both an out and an in warehouse
     * plus receive fields. Lines in stock_move_detail are linked by SMID. OrganID is insert-only.
     */
    public static void writeStockMove(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from stock_move where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {//编辑
                    // 23 SET columns, with ID as the 24th value.
                    String sqlU = "update stock_move set OutWarehouseID=?,OutWarehouseName=?,InWarehouseID=?,InWarehouseName=?,TotalSum=?,Remark=?,IsAudit=?,IsAuditName=?,AuditID=?,AuditName=?,AuditDate=?,MakeDeptID=?,MakeDeptName=?,MakeID=?,MakeName=?,MakeDate=?,IsComplete=?,IsCompleteName=?,ReceiveID=?,ReceiveName=?,ReceiveDate=?, KeysContent=?,IsDel=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("OutWarehouseID"),
                            jsonObj.getString("OutWarehouseName"),
                            jsonObj.getString("InWarehouseID"),
                            jsonObj.getString("InWarehouseName"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("IsComplete"),
                            jsonObj.getString("IsCompleteName"),
                            jsonObj.getString("ReceiveID"),
                            jsonObj.getString("ReceiveName"),
                            jsonObj.getString("ReceiveDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("ID")
                    };
                    //先删除此单主的产品明细数据
                    String sqlD = "delete from stock_move_detail where SMID=? ";
                    // Clears the old stock_move_detail lines for this ID.
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 25 columns, OrganID before IsDel.
                    String sql = "insert into stock_move(ID,OutWarehouseID,OutWarehouseName,InWarehouseID,InWarehouseName,TotalSum,Remark,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,IsComplete,IsCompleteName,ReceiveID,ReceiveName,ReceiveDate, KeysContent,OrganID,IsDel) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("OutWarehouseID"),
                            jsonObj.getString("OutWarehouseName"),
                            jsonObj.getString("InWarehouseID"),
                            jsonObj.getString("InWarehouseName"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("IsComplete"),
                            jsonObj.getString("IsCompleteName"),
                            jsonObj.getString("ReceiveID"),
                            jsonObj.getString("ReceiveName"),
                            jsonObj.getString("ReceiveDate"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("OrganID"),
                            jsonObj.getString("IsDel")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='stock_move' ";
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入产品明细数据
                String StockMoveDetail = jsonObj.getString("StockMoveDetail");
                JSONArray jsonSOArray = new JSONArray(StockMoveDetail);//获取JSON中的数组对象
                int iSize = jsonSOArray.length();
                for (int d = 0; d < iSize; d++) {
                    JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                    // Seven fields per line, SMID first.
                    String sql3 = "insert into stock_move_detail(SMID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values(?,?,?,?,?,?,?)";
                    String[] parms3 = new String[]{
                            jsonDObj.getString("SMID"),
                            jsonDObj.getString("ProductID"),
                            jsonDObj.getString("ProductName"),
                            jsonDObj.getString("UnitName"),
                            jsonDObj.getString("UnitPrice"),
                            jsonDObj.getString("Quantity"),
                            jsonDObj.getString("SubSum")
                    };
                    idb.execSQL(sql3, parms3);
                }
                //结束插入产品明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts task rows keyed by ID. The update refreshes 20 columns covering the plan, execution
     * and completion fields; OrganID is written at insert only. There is no child table.
     */
    public static void writeTask(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from task where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // Existence of the ID picks update or insert.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update task set TPTitle=?,BeginTime=?,EndTime=?,Priority=?,PriorityName=?,TPContent=?,MakeDeptID=?,MakeID=?,MakeName=?,MakeDate=?,ExecuteID=?,ExecuteName=?,ExecStatus=?,ExecStatusName=?,ExecMemo=?,ExecDate=?,OverStatus=?,OverStatusName=?,OverMemo=?,OverDate=?  where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("TPTitle"),
                            jsonObj.getString("BeginTime"),
                            jsonObj.getString("EndTime"),
                            jsonObj.getString("Priority"),
                            jsonObj.getString("PriorityName"),
                            jsonObj.getString("TPContent"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("ExecuteID"),
                            jsonObj.getString("ExecuteName"),
                            jsonObj.getString("ExecStatus"),
                            jsonObj.getString("ExecStatusName"),
                            jsonObj.getString("ExecMemo"),
                            jsonObj.getString("ExecDate"),
                            jsonObj.getString("OverStatus"),
                            jsonObj.getString("OverStatusName"),
                            jsonObj.getString("OverMemo"),
                            jsonObj.getString("OverDate"),
                            jsonObj.getString("ID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    // 22 columns, ID first and OrganID last.
                    String sql = "insert into task(ID,TPTitle,BeginTime,EndTime,Priority,PriorityName,TPContent,MakeDeptID,MakeID,MakeName,MakeDate,ExecuteID,ExecuteName,ExecStatus,ExecStatusName,ExecMemo,ExecDate,OverStatus,OverStatusName,OverMemo,OverDate,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("TPTitle"),
                            jsonObj.getString("BeginTime"),
                            jsonObj.getString("EndTime"),
                            jsonObj.getString("Priority"),
                            jsonObj.getString("PriorityName"),
                            jsonObj.getString("TPContent"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("ExecuteID"),
                            jsonObj.getString("ExecuteName"),
                            jsonObj.getString("ExecStatus"),
                            jsonObj.getString("ExecStatusName"),
                            jsonObj.getString("ExecMemo"),
                            jsonObj.getString("ExecDate"),
                            jsonObj.getString("OverStatus"),
                            jsonObj.getString("OverStatusName"),
                            jsonObj.getString("OverMemo"),
                            jsonObj.getString("OverDate"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='task' ";
                // task sync number.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts users keyed by UserID and rebuilds user_visit from each row's UserVisit array. The
     * JSON key RealName feeds the Realname column in both branches. The update refreshes 21
     * columns; OrganID and OrganName are set only at insert. On update, the user's visit rows are
     * deleted first, so an empty UserVisit string leaves an existing user with none.
     */
    public static void writeUsers(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from users where UserID=? ";
                String[] selectParams = new String[]{jsonObj.getString("UserID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // Existence of the UserID picks update or insert.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update users set LoginName=?,Password=?,Realname=?,Mobile=?,OfficeTel=?,Email=?,CreateDate=?,ValiDate=?,MakeDeptID=?,MakeDeptName=?,SuperUserID=?,SuperUserName=?,DWarehouseID=?,DWarehouseName=?,Status=?,StatusName=?,RoleID=?,RoleName=?,VisitDept=?,VisitDeptName=?,ApprovePower=? where UserID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("LoginName"),
                            jsonObj.getString("Password"),
                            jsonObj.getString("RealName"),
                            jsonObj.getString("Mobile"),
                            jsonObj.getString("OfficeTel"),
                            jsonObj.getString("Email"),
                            jsonObj.getString("CreateDate"),
                            jsonObj.getString("ValiDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("SuperUserID"),
                            jsonObj.getString("SuperUserName"),
                            jsonObj.getString("DWarehouseID"),
                            jsonObj.getString("DWarehouseName"),
                            jsonObj.getString("Status"),
                            jsonObj.getString("StatusName"),
                            jsonObj.getString("RoleID"),
                            jsonObj.getString("RoleName"),
                            jsonObj.getString("VisitDept"),
                            jsonObj.getString("VisitDeptName"),
                            jsonObj.getString("ApprovePower"),
                            jsonObj.getString("UserID")
                    };
                    //先删除此员工的可访问部门数据
                    String sqlD = "delete from user_visit where UserID=? ";
                    // Deletes by UserID before the visit rows below are added again.
                    String[] paramsD = new String[]{jsonObj.getString("UserID")};
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 24 columns, ending with OrganID and OrganName.
                    String sql = "insert into users(UserID,LoginName,Password,Realname,Mobile,OfficeTel,Email,CreateDate,ValiDate,MakeDeptID,MakeDeptName,SuperUserID,SuperUserName,DWarehouseID,DWarehouseName,Status,StatusName,RoleID,RoleName,VisitDept,VisitDeptName,ApprovePower,OrganID,OrganName) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("UserID"),
                            jsonObj.getString("LoginName"),
                            jsonObj.getString("Password"),
                            jsonObj.getString("RealName"),
                            jsonObj.getString("Mobile"),
                            jsonObj.getString("OfficeTel"),
                            jsonObj.getString("Email"),
                            jsonObj.getString("CreateDate"),
                            jsonObj.getString("ValiDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("SuperUserID"),
                            jsonObj.getString("SuperUserName"),
                            jsonObj.getString("DWarehouseID"),
                            jsonObj.getString("DWarehouseName"),
                            jsonObj.getString("Status"),
                            jsonObj.getString("StatusName"),
                            jsonObj.getString("RoleID"),
                            jsonObj.getString("RoleName"),
                            jsonObj.getString("VisitDept"),
                            jsonObj.getString("VisitDeptName"),
                            jsonObj.getString("ApprovePower"),
                            jsonObj.getString("OrganID"),
                            jsonObj.getString("OrganName")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='users' ";
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入可访问的部门数据
                if (jsonObj.getString("UserVisit").length() > 0) {
                    // The length check just above is on the raw text: "" skips this block, while
                    // "[]" parses to nothing.
                    JSONArray jsonSOArray = new JSONArray(jsonObj.getString("UserVisit"));//获取JSON中的数组对象
                    int iSize = jsonSOArray.length();
                    for (int d = 0; d < iSize; d++) {
                        JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                        // Each visit row takes UserID and OrganID from its own object.
                        String sql3 = "insert into user_visit(UserID,VisitDept,VisitDeptName,OrganID) values(?,?,?,?)";
                        String[] parms3 = new String[]{
                                jsonDObj.getString("UserID"),
                                jsonDObj.getString("VisitDept"),
                                jsonDObj.getString("VisitDeptName"),
                                jsonDObj.getString("OrganID")
                        };
                        idb.execSQL(sql3, parms3);
                    }
                }
                //结束插入可访问的部门数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Upserts warehouse rows keyed by WarehouseID. Name, phone, address and UseFlag are refreshed
     * on update; OrganID is written only at insert.
     */
    public static void writeWarehouse(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from warehouse where WarehouseID=? ";
                String[] selectParams = new String[]{jsonObj.getString("WarehouseID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // Existence of the WarehouseID picks the branch.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update warehouse set WarehouseName=?,WarehouseTel=?,WarehouseAddr=?,UseFlag=?  where WarehouseID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("WarehouseTel"),
                            jsonObj.getString("WarehouseAddr"),
                            jsonObj.getString("UseFlag"),
                            jsonObj.getString("WarehouseID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    // Six columns, key first and OrganID last.
                    String sql = "insert into warehouse(WarehouseID,WarehouseName,WarehouseTel,WarehouseAddr,UseFlag,OrganID) values(?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("WarehouseTel"),
                            jsonObj.getString("WarehouseAddr"),
                            jsonObj.getString("UseFlag"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='warehouse' ";
                // warehouse sync number.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    /**
     * Header-and-lines upsert for withdraw, on the customer side, with lines in withdraw_detail
     * linked by WID. The update refreshes 20 columns; OrganID is insert-only.
     */
    public static void writeWithdraw(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from withdraw where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                if (c.getCount() > 0) {//编辑
                    // 20 SET columns, then ID.
                    String sqlU = "update withdraw set CID=?,CName=?,WarehouseID=?,WarehouseName=?,MakeID=?,MakeName=?,MakeDate=?,WithdrawCause=?,TotalSum=?,PaymentMode=?,PaymentModeName=?,IsAudit=?,IsAuditName=?,AuditID=?,AuditName=?,AuditDate=?,MakeDeptID=?,MakeDeptName=?,KeysContent=?,IsDel=? where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("CID"),
                            jsonObj.getString("CName"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("WithdrawCause"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("ID")
                    };
                    //先删除此单主的产品明细数据
                    String sqlD = "delete from withdraw_detail where WID=? ";
                    // Clears the old withdraw_detail lines for this ID.
                    String[] paramsD = new String[]{jsonObj.getString("ID")};
                    idb.execSQL(sqlU, params);
                    idb.execSQL(sqlD, paramsD);
                } else {//插入
                    // 22 columns, OrganID last.
                    String sql = "insert into withdraw(ID,CID,CName,WarehouseID,WarehouseName,MakeID,MakeName,MakeDate,WithdrawCause,TotalSum,PaymentMode,PaymentModeName,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeDeptID,MakeDeptName,KeysContent,IsDel,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("CID"),
                            jsonObj.getString("CName"),
                            jsonObj.getString("WarehouseID"),
                            jsonObj.getString("WarehouseName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("WithdrawCause"),
                            jsonObj.getString("TotalSum"),
                            jsonObj.getString("PaymentMode"),
                            jsonObj.getString("PaymentModeName"),
                            jsonObj.getString("IsAudit"),
                            jsonObj.getString("IsAuditName"),
                            jsonObj.getString("AuditID"),
                            jsonObj.getString("AuditName"),
                            jsonObj.getString("AuditDate"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("KeysContent"),
                            jsonObj.getString("IsDel"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='withdraw' ";
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});

                //开始插入产品明细数据
                String WithdrawDetail = jsonObj.getString("WithdrawDetail");
                // Lines arrive under WithdrawDetail.
                JSONArray jsonSOArray = new JSONArray(WithdrawDetail);//获取JSON中的数组对象
                int iSize = jsonSOArray.length();
                for (int d = 0; d < iSize; d++) {
                    JSONObject jsonDObj = jsonSOArray.getJSONObject(d);
                    // Seven fields per line, WID first.
                    String sql3 = "insert into withdraw_detail(WID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values(?,?,?,?,?,?,?)";
                    String[] parms3 = new String[]{
                            jsonDObj.getString("WID"),
                            jsonDObj.getString("ProductID"),
                            jsonDObj.getString("ProductName"),
                            jsonDObj.getString("UnitName"),
                            jsonDObj.getString("UnitPrice"),
                            jsonDObj.getString("Quantity"),
                            jsonDObj.getString("SubSum")
                    };
                    idb.execSQL(sql3, parms3);
                }
                //结束插入产品明细数据
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }

    //工作报告
    public static void writeWorkReport(JSONArray jsonArray) throws Exception {
        //手机数据库 打开数据库
        String dbpath = "/data/data/com.melmera.souz/databases";
        // Upserts work_report rows keyed by ID. The update refreshes 16 columns, the approval
        // fields among them, and OrganID is only written on insert. Like every writer here, it
        // opens its own connection and transaction; any failure rolls back the whole batch and is
        // printed rather than thrown.
        SQLiteDatabase idb = SQLiteDatabase.openOrCreateDatabase(dbpath + "/souz.db", null);
        idb.beginTransaction();
        Cursor c = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                String sqlquery = "select * from work_report where ID=? ";
                String[] selectParams = new String[]{jsonObj.getString("ID")};
                if (c != null) c.close();
                c = idb.rawQuery(sqlquery, selectParams);
                // Existence of the ID picks update or insert.
                if (c.getCount() > 0) {//编辑
                    String sqlU = "update work_report set ReportContent=?,ReportPlan=?,ReportSort=?,ReportSortName=?,IsApprove=?,IsApproveName=?,ApproveID=?,ApproveName=?,ApproveDate=?,ApproveContent=?,Remark=?,MakeDeptID=?,MakeDeptName=?,MakeID=?,MakeName=?,MakeDate=?  where ID=? ";
                    String[] params = new String[]{
                            jsonObj.getString("ReportContent"),
                            jsonObj.getString("ReportPlan"),
                            jsonObj.getString("ReportSort"),
                            jsonObj.getString("ReportSortName"),
                            jsonObj.getString("IsApprove"),
                            jsonObj.getString("IsApproveName"),
                            jsonObj.getString("ApproveID"),
                            jsonObj.getString("ApproveName"),
                            jsonObj.getString("ApproveDate"),
                            jsonObj.getString("ApproveContent"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("ID")
                    };
                    idb.execSQL(sqlU, params);
                } else {//插入
                    // 18 columns, ID first and OrganID last.
                    String sql = "insert into work_report(ID,ReportContent,ReportPlan,ReportSort,ReportSortName,IsApprove,IsApproveName,ApproveID,ApproveName,ApproveDate,ApproveContent,Remark,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,OrganID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String[] parms = new String[]{
                            jsonObj.getString("ID"),
                            jsonObj.getString("ReportContent"),
                            jsonObj.getString("ReportPlan"),
                            jsonObj.getString("ReportSort"),
                            jsonObj.getString("ReportSortName"),
                            jsonObj.getString("IsApprove"),
                            jsonObj.getString("IsApproveName"),
                            jsonObj.getString("ApproveID"),
                            jsonObj.getString("ApproveName"),
                            jsonObj.getString("ApproveDate"),
                            jsonObj.getString("ApproveContent"),
                            jsonObj.getString("Remark"),
                            jsonObj.getString("MakeDeptID"),
                            jsonObj.getString("MakeDeptName"),
                            jsonObj.getString("MakeID"),
                            jsonObj.getString("MakeName"),
                            jsonObj.getString("MakeDate"),
                            jsonObj.getString("OrganID")
                    };
                    idb.execSQL(sql, parms);
                }
                // 更改本地数据同步记录
                String sqlSyn = "update data_synchro set NewNo=? where TabName='work_report' ";
                // work_report sync number; the last row's value stays.
                idb.execSQL(sqlSyn, new String[]{jsonObj.getString("SynchroNO")});
            }
            // 提交事务,执行的SQL语句才会起作用
            idb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Same teardown as every writer: cursor, then transaction, then connection.
            if (c != null) c.close();
            idb.endTransaction();
            if (idb != null) idb.close();
        }
    }
}

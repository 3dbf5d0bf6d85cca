/*
 * Decides whether a login may still be used by reading its Validate date from the app's SQLite
 * users table and comparing it with the number DateUtil gives for today. Returns "1" when the
 * validity date is today or later, "0" when it has passed or no row matches, and null when any
 * step throws, with the cursor and database closed in every case.
 */
package com.melmera.comm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melmera.tools.DateUtil;

import java.text.SimpleDateFormat;

public class AppUsers {
	public String getCanUse(String LoginName)
    {
    	String dir="/data/data/com.melmera.souz/databases";
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
        Cursor c = null;
		String canuse="0";
        try 
        {
        	String sql="select Validate from users where LoginName=? ";
        	String[] parms={LoginName};
        	SimpleDateFormat sf=new SimpleDateFormat("yyyyMMdd");
        	c = db.rawQuery(sql,parms);
 	 		// 游标总是处于第一个数据项的前一个数据项的位置
        	
            if (c.moveToFirst()) {
                do {
                	// Dashes are stripped so that a YYYY-MM-DD value becomes a single integer that
                	// orders like the date. If several rows match, the last one decides the
                	// result.
                	int dvalidate=Integer.valueOf(c.getString(c.getColumnIndex("ValiDate")).replaceAll("-", "").toString());
                	int currdate=Integer.valueOf(DateUtil.getCurrentDateNumFormat());
                	// A zero difference, meaning validity ends today, still counts as usable.
                	int result=dvalidate-currdate;
                	
                	// 得到 Validate
                	if(result<0)
                		canuse="0";
                	else
                		canuse="1";
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally 
        {
        	// 与Cursor的获取相对，资源的释放放在finally块中
        	// 确保带任何一个异常跳出，都能及时释放资源
            if (c != null) {
                c.close();
            }
            // 关闭数据库
            if (db != null) {
                db.close();
            }
        }
        return canuse;
    }
}

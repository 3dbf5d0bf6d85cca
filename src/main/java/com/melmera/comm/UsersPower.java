/*
 * Decides whether a user's role grants a given menu class: it joins users to role_power on RoleID
 * and returns IsPower as a string.
 */
package com.melmera.comm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//权限公用
public class UsersPower 
{
	//获取当前用户的相应模块权限，出错时返回null
	public String getPower(String userid,String mc)
	{
		String dir = "/data/data/com.melmera.souz/databases";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+ "/"+ "souz.db", null);
		// Stays "0" when no row matches the user and menu class; with several matches the last
		// row's value wins.
		String ispower="0";
		Cursor c=null;
		try
		{
			String sql ="select rp.IsPower from role_power as rp,users as u where u.RoleID=rp.RoleID and u.userid=? and rp.MenuClass=? ";
			String [] parms={userid,mc} ;
			c = db.rawQuery(sql,parms);
			if (c.moveToFirst())
			{
				do
				{
					ispower=c.getString(c.getColumnIndex("IsPower"));
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Null rather than "0" means the query itself failed.
			return null;
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
			
			if(db!=null)
			{
				db.close();
			}
			
		}
		
		return ispower;
	}
}

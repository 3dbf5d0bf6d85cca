/*
 * Screen with a button that runs the SQL script clear_data.sql from the app's assets against
 * souz.db. exeCuteSQL reads the script line by line. At end of file it closes the reader, shows a
 * toast telling the user to exit and reinitialise, and finishes.
 */
package com.melmera.more;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melmera.souz.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ClareData extends Activity{
    
	String dir="/data/data/com.melmera.souz/databases";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clare_data);
		
		Button goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		     finish();
		} 
		});
		
		Button clear=(Button)findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		      exeCuteSQL();
		} 
		});
		
	}
	
	// runs every non-empty line of assets/clear_data.sql as one statement
	public void exeCuteSQL()
	{
	      try{
		      InputStream in =getAssets().open("clear_data.sql");
		      SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		      BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(in));
		      // Each statement must fit on one line. No transaction wraps the loop, so lines run
		      // before a failing one stay applied.
		      while(true){
		 	      String sqlUpdate = bufferedReader.readLine();
			      if(sqlUpdate==null)
			      {
				      bufferedReader.close();
				      in.close();
				      Toast.makeText(getApplicationContext(), "数据清除成功，请退出系统进行初始化！", Toast.LENGTH_SHORT).show();
				      finish();
				      break;
			      }
			      if(!TextUtils.isEmpty(sqlUpdate))
			      {  
				      database.execSQL(sqlUpdate);
			      }
		       }
	     } catch (Exception e)
	     {
	      // A failure shows the exception message in a toast and keeps the screen open.
	      Log.e("ClareData", "clear_data.sql failed", e);
	      Toast.makeText(getApplicationContext(), "数据清除失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
	     }
    }
	
}

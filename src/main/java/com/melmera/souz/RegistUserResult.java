/*
 * Shows the result of a registration, chosen by the code string passed in the "Line" extra, and
 * then resets local data. After picking a message, onCreate runs every non-empty line of the
 * clear_data.sql asset against souz.db in one transaction, then empties the saved login
 * preferences. The back button only closes this screen, while close opens IsaleLogin first.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RegistUserResult extends Activity {
	//登陆保存用户名的xml文件名
	private static final String FILE_NAME = "iSaleUserNamePwd";
	String Line;
	/**
	 * Absolute directory where exeCuteSQL opens or creates souz.db.
	 */
	String dir = "/data/data/com.melmera.souz/databases";

	Button goback;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_user_result);
        final TextView registresult = (TextView)findViewById(R.id.registresult);
        goback = (Button)findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistUserResult.this.finish();
			}
        });
        Button close = (Button)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(RegistUserResult.this, IsaleLogin.class);
	            startActivity(it);
				RegistUserResult.this.finish();
			}
        });
        Intent it = getIntent();
        Line = it.getStringExtra("Line");
        // The four checks are separate ifs and at most one can match. Codes 100 and 110 give green
        // text, 999 and 900 give red, and any other string leaves the text as the layout sets it.
        if (Line.equals("100")) {
        	registresult.setText("恭喜你,企业账号注册成功了\n赶快去初始化你的系统吧");
        	registresult.setTextColor(0xFF009900);
        }
        if (Line.equals("110")) {
        	registresult.setText("恭喜你,用户注册成功了\n请联系您的管理员审核你的资料");
        	registresult.setTextColor(0xFF009900);
        }
        if (Line.equals("999")) {
        	registresult.setText("对不起\n企业编码或授权码错误，注册失败了");
        	registresult.setTextColor(0xFFFF0000);
        }
        if (Line.equals("900")) {
        	registresult.setText("对不起\n该账号已经被占用，你换个账号再试一下吧");
        	registresult.setTextColor(0xFFFF0000);
        }
        // The database clearing and the preference reset run whatever code arrived.
        exeCuteSQL();
        SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in the preference file, and commit writes the change before
        // returning.
        editor.clear();
        editor.commit();
    }
    public void exeCuteSQL() {
    	SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
        try{
	    	InputStream in = this.getAssets().open("clear_data.sql");
	        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
	        String sqlUpdate;
	        database.beginTransaction();
	        // Each line is executed as one statement, so the script needs one complete statement
	        // per line. Empty lines are skipped.
	        while( (sqlUpdate = bufferedReader.readLine()) != null) {
	              if( !TextUtils.isEmpty(sqlUpdate)) {
	                database.execSQL(sqlUpdate);
	              }
	        }
	        bufferedReader.close();
	        in.close();
	        // The transaction must be marked successful before endTransaction for the changes to
	        // be kept. If any statement throws, control skips to catch without that mark, and the
	        // endTransaction in finally rolls every statement back.
	        database.setTransactionSuccessful();
	        database.endTransaction();
        } catch(Exception e){
	        e.printStackTrace();
        } finally {
	        if(database != null){
	            // inTransaction is still true only when the try block stopped before its own
	            // endTransaction.
	            if(database.inTransaction()) database.endTransaction();
	            database.close();
	        }
        }
    }
}

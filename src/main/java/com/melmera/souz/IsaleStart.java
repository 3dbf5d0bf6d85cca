/*
 * Shows the splash layout and, after 2580 ms, checks the isFirstRun106 flag in the 91souz
 * preferences. On the first run it clears the flag and opens IsaleInit; on later runs it opens
 * IsaleLogin, and it finishes the splash either way.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

/**
 * @描述： 启动界面
 */
public class IsaleStart extends Activity {

	// 定义停留时间
	private final int SPLASH_DISPLAY_LENGHT = 2580;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isale_start);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences("91souz", 0);
		        // A missing flag counts as true, so a fresh install or cleared app data goes to
		        // IsaleInit. The flag is written false before navigating, so that screen appears
		        // only once.
		        boolean isFirst = preferences.getBoolean("isFirstRun106", true);
		        SharedPreferences.Editor editor = preferences.edit();
		        if (isFirst) {
		            System.out.println("第一次运行");
		            editor.putBoolean("isFirstRun106", false);
		            editor.commit();
		            Intent mainIntent = new Intent(IsaleStart.this, IsaleInit.class);
		    		IsaleStart.this.startActivity(mainIntent);
		    		IsaleStart.this.finish();
		        }else{
		            System.out.println("不是第一次运行");
		            Intent mainIntent = new Intent(IsaleStart.this, IsaleLogin.class);
		    		IsaleStart.this.startActivity(mainIntent);
		    		IsaleStart.this.finish();
		        }
				
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

}

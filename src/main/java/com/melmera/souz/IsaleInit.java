/*
 * Makes sure the local database exists before anything else runs. On first start, the bundled
 * assets copy of souz.db is written into the app's databases directory; tapping the start image
 * then opens IsaleLogin and closes this screen.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IsaleInit extends Activity {
	String dir="/data/data/com.melmera.souz/databases";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    setContentView(R.layout.isale_init);
		  File file=new File(dir+"/souz.db");
		  // The copy happens only when the file is missing, so data written later is never
		  // replaced by the bundled copy.
		  if(!file.exists()){//判断数据库文件是否存在，若不存在则执行导入
		   copyDataBase(); 
		  } 
		  ImageView startsoft=(ImageView) findViewById(R.id.startsoft);
		  startsoft.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		   Intent mainIntent = new Intent(IsaleInit.this,
		   IsaleLogin.class);

		   // 显示登录界面
		   IsaleInit.this.startActivity(mainIntent); 
		   IsaleInit. this.finish();
		      }});

			}
	 //该函数的功能是得到导出的数据库 ，复制到指定目录 
		 public void copyDataBase() 
		 { 
		  InputStream in = null;
		  FileOutputStream os = null;
		  File file=new File(dir); 
	  try
	  { 
		   // mkdir creates only the last level of the path.
		   if(!file.exists())
		   { file.mkdir();//该path前面已定义好 
		   } 
		     in=this.getAssets().open("souz.db");
		    //获得assets文件下的souz.db文件的InputStream 
		    os = new FileOutputStream(dir+"/souz.db");
		    byte[] buffer=new byte[1024];
		    int num=0;
		    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		    while((num=in.read(buffer))>0)
		    { 
		    	os.write(buffer, 0, num);
		    } 
			Log.v("MyTag", "数据写入成功!");
			 }
			catch(IOException e)
			{
			  Log.v("MyTag", "数据写入失败!");
			  e.printStackTrace();
			}
			finally{
				// Each stream is closed in its own try, so a failure closing one still lets the
				// other close.
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (os != null)
						try {
							os.close();
						} catch (IOException e) {
						e.printStackTrace();
					}
				}
		 }
	}
